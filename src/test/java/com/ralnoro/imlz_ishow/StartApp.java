/*
 * Drives a full app start under Robolectric, outside the normal test run. startServer brings up a
 * StubServer on the port named in AppConfig.BASE_URL, or on a free port if that one is taken, and
 * repoints BASE_URL at it before the test runs. start() resolves the launcher activity, then loops
 * for up to 20 s. Each round it builds any activity the current one started, pages through and
 * taps the first-run guide once, and stops when the home tab strip has titles. It then idles 5 s
 * more, saves PNGs of the launcher and home screens, and prints the warnings Robolectric logged.
 */
package com.ralnoro.imlz_ishow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ralnoro.imlz_ishow.config.AppConfig;
import com.ralnoro.imlz_ishow.stubserver.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.time.Duration;
import java.util.List;

/**
 * The start command (not a test; surefire's default patterns skip it):
 * mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * Starts the stand-in server, then the app from its Application and launcher activity, follows the
 * screens it starts to MainActivity, and writes a PNG of the screen shown to target/start-*.png.
 * A first run's guide is paged through and its last page tapped, as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class StartApp {
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        // The port named in the configured base URL is tried first, so URLs built from that base
        // keep pointing at this server.
        int port = URI.create(AppConfig.BASE_URL).getPort();
        try {
            server = new StubServer(port);
        } catch (IOException busy) {
            // Port 0 lets StubServer take any free port; BASE_URL is rewritten just below to
            // whichever port it got.
            server = new StubServer(0);
        }
        // From here on, every request goes to the server actually started, whichever port it ended
        // up on.
        AppConfig.BASE_URL = server.getBaseUrl();
        System.out.println("START stand-in server at " + server.getBaseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        System.out.println("START application " + RuntimeEnvironment.getApplication().getClass().getName());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        // Finds the activity the manifest marks MAIN/LAUNCHER for this package; if there were
        // none, the result is null and the next line throws.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        launch.setClassName(pkg, launcher.activityInfo.name);
        Activity activity = start(launch);
        save(activity, "start-launcher.png");

        // 20 s of real time bounds the whole walk to MainActivity; if the tabs never appear, the
        // loop just ends and the screenshot shows whatever activity is current.
        long end = System.currentTimeMillis() + 20000;
        boolean tapped = false;
        while (System.currentTimeMillis() < end) {
            // Each activity started by the current one is built and becomes current; continue
            // rechecks at once, so a chain such as splash then main is followed without waiting.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                activity = start(next);
                continue;
            }
            // tapped keeps the guide from being paged and clicked again while its finish is still
            // pending.
            if (!tapped && shown(activity, R.id.guide_box)) {
                // First run: page to the last guide page and tap it.
                ViewPager pager = activity.findViewById(R.id.guide_viewpager);
                // The last page is count - 1, e.g. 3 for a four-page guide; only a tap there leads
                // on to MainActivity.
                pager.setCurrentItem(pager.getAdapter().getCount() - 1);
                idle();
                activity.findViewById(R.id.iv_guide_page).performClick();
                tapped = true;
            }
            // Empty until the home strip has laid out its titles; on any other screen findViewById
            // gives null and tabTitles returns an empty list.
            List<String> tabs = StartTest.tabTitles(activity.findViewById(R.id.tabs_main_page));
            if (!tabs.isEmpty()) {
                System.out.println("START home tabs " + tabs);
                break;
            }
            // Moving the looper clock 100 ms lets delayed posts such as the splash timer come due;
            // the real sleep gives network threads time to reply.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // The pages of the shown tab load their lists after the tabs: let the app run 5 s more.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The 50 ms real sleep gives worker threads time to post their replies before the next
            // 100 ms of looper time.
            Thread.sleep(50);
        }
        File png = save(activity, "start-home.png");
        System.out.println("START showing " + activity.getClass().getName() + " -> " + png);
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Only warnings and errors are printed.
            if (item.type >= android.util.Log.WARN) {
                System.out.println("START log " + item.tag + ": " + item.msg + (item.throwable != null ? " " + item.throwable : ""));
            }
        }
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("START activity " + cls.getName());
        // setup() takes the activity through create, start, postCreate and resume and makes it
        // visible; idle then runs what those steps posted.
        Activity a = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return a;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean shown(Activity a, int id) {
        View v = a.findViewById(id);
        return v != null && v.getVisibility() == View.VISIBLE;
    }

    /** Lays the window out at 480x800 and writes it as a PNG beside the test classes' folder. */
    private static File save(Activity a, String name) throws IOException {
        View decor = a.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Climbs five folders up from where test_config.properties sits on the class path.
        File dir = new File(ClassLoader.getSystemResource("com/android/tools/test_config.properties").getPath())
                .getParentFile().getParentFile().getParentFile().getParentFile().getParentFile();
        File png = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality value of 100 is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }
}
