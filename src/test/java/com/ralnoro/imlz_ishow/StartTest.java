/*
 * Robolectric tests of the start path and of the ui.utils helpers it depends on. Each test gets a
 * fresh server from TestEnv and a cleared UserSharedPreferences singleton. Activities are started
 * through start(), which records their controllers so that tearDown can destroy them, and the main
 * looper is driven by hand. The tab tests poll through waitForTabs until PagerSlidingTabStrip
 * holds the expected number of titles, since categories arrive from the server asynchronously.
 * StartApp reuses tabTitles to recognise the home screen.
 */
package com.ralnoro.imlz_ishow;

import static com.ralnoro.imlz_ishow.TestEnv.clearStatic;
import static com.ralnoro.imlz_ishow.TestEnv.idle;
import static com.ralnoro.imlz_ishow.TestEnv.prefs;
import static com.ralnoro.imlz_ishow.TestEnv.started;
import static com.ralnoro.imlz_ishow.TestEnv.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralnoro.imlz_ishow.config.AppConfig;
import com.ralnoro.imlz_ishow.ui.activity.MainActivity;
import com.ralnoro.imlz_ishow.ui.activity.TestPureActivity;
import com.ralnoro.imlz_ishow.ui.activity.personal.GuidePageActivity;
import com.ralnoro.imlz_ishow.ui.activity.personal.LoginPopPagerActivity;
import com.ralnoro.imlz_ishow.ui.utils.ActivityUtil;
import com.ralnoro.imlz_ishow.ui.utils.EventManager;
import com.ralnoro.imlz_ishow.ui.utils.FileUtils;
import com.ralnoro.imlz_ishow.ui.utils.FixCapacityList;
import com.ralnoro.imlz_ishow.ui.utils.UserSharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** The start path (guide or splash, then MainActivity's four tabs) and the rules of the ui.utils classes it rests on. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Holds the controllers of every activity this test started, in start order, so tearDown can
     * finish their lifecycles.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // After the reset, the next getInstance builds a new instance for this test's Application
        // instead of reusing one made in an earlier test.
        clearStatic(UserSharedPreferences.class, "userSharedPreferences");
        // This also rebinds xUtils and points BASE_URL at the new server.
        TestEnv.startServer();
    }

    @After
    public void tearDown() {
        // Destroyed, so that their fragments leave the shared EventBus.
        for (ActivityController<?> c : started) {
            c.pause().stop().destroy();
        }
    }

    private <T extends Activity> T start(Class<T> cls) {
        // setup() takes the activity to resumed; idle then runs what the lifecycle posted to the
        // main looper before the test looks at any views.
        ActivityController<T> c = Robolectric.buildActivity(cls).setup();
        started.add(c);
        idle();
        return c.get();
    }

    @Test
    public void firstRunShowsFourGuidePagesAndTheLastLeadsToMain() {
        GuidePageActivity guide = start(GuidePageActivity.class);
        // With no first-login flag stored, the splash view stays hidden and the guide box shows.
        assertEquals(View.GONE, guide.findViewById(R.id.guide_start).getVisibility());
        assertEquals(View.VISIBLE, guide.findViewById(R.id.guide_box).getVisibility());
        ViewPager pager = guide.findViewById(R.id.guide_viewpager);
        assertEquals(4, pager.getAdapter().getCount());

        // Page 3 is the last of four; the tap there must start MainActivity, finish the guide and
        // store first-login "1".
        pager.setCurrentItem(3);
        idle();
        guide.findViewById(R.id.iv_guide_page).performClick();
        started(guide, MainActivity.class);
        assertTrue(guide.isFinishing());
        assertEquals("1", prefs().getFirstLogin());
    }

    @Test
    public void laterRunSplashGoesToMainOnce_byTapOrAfterTwoSeconds() {
        // With first-login "1", the splash shows instead of the guide, and MainActivity is reached
        // either by a tap or by a timer.
        prefs().setFirstLogin("1");
        GuidePageActivity tapped = start(GuidePageActivity.class);
        assertEquals(View.VISIBLE, tapped.findViewById(R.id.guide_start).getVisibility());
        tapped.findViewById(R.id.guide_start).performClick();
        // 3 s of looper time after the tap also lets the 2 s timer fire; a null next intent then
        // proves the timer did not start MainActivity a second time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        started(tapped, MainActivity.class);
        assertNull("the timer started MainActivity a second time", shadowOf(tapped).getNextStartedActivity());

        GuidePageActivity waited = start(GuidePageActivity.class);
        // 1900 ms is just short of the 2 s timer, so nothing has started yet; 200 ms more, 2100 ms
        // in all, passes it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(waited).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        started(waited, MainActivity.class);
        assertTrue(waited.isFinishing());
    }

    @Test
    public void fourTabsShowTheServersCategories_mineOffersLoginWhenLoggedOut() throws Exception {
        MainActivity main = start(MainActivity.class);
        ViewPager pager = main.findViewById(R.id.home_viewpager);
        // The titles come from the server's categories, so the strip is polled until four titles
        // are laid out.
        waitForTabs(main, R.id.tabs_main_page, "推荐", "搞笑", "萌宠", "旅行");

        // home_theme selects page 1; each of the four bottom buttons switches the pager, and the
        // theme and find pages load their own tab strips.
        main.findViewById(R.id.home_theme).performClick();
        assertEquals(1, pager.getCurrentItem());
        waitForTabs(main, R.id.tabs_theme_page, "全部", "节日", "搞怪");

        main.findViewById(R.id.home_find).performClick();
        assertEquals(2, pager.getCurrentItem());
        waitForTabs(main, R.id.tabs_find_page, "热门", "生活");

        main.findViewById(R.id.home_mine).performClick();
        assertEquals(3, pager.getCurrentItem());
        idle();
        // With no login stored, the mine tab shows the logged-out text, and its login row opens
        // LoginPopPagerActivity.
        assertEquals(main.getString(R.string.ui_mine_logged_out), text(main, R.id.tv_username));
        main.findViewById(R.id.mine_login_linearlayout).performClick();
        started(main, LoginPopPagerActivity.class);

        main.findViewById(R.id.home_page).performClick();
        assertEquals(0, pager.getCurrentItem());
    }

    /** EventManager.post(what, object) reaches onEventMainThread on the main thread, also when posted from another thread. */
    @Test
    public void uploadProgressEventsReachTheHomeTab() throws Exception {
        MainActivity main = start(MainActivity.class);
        waitForTabs(main, R.id.tabs_main_page, "推荐", "搞笑", "萌宠", "旅行");
        ProgressBar bar = main.findViewById(R.id.pb_progress);

        Thread worker = new Thread(() -> EventManager.post(111, "45"));
        worker.start();
        // join only guarantees the post has been made; the bar changes once waitFor runs the main
        // looper.
        worker.join();
        TestEnv.waitFor(() -> bar.getVisibility() == View.VISIBLE);
        // Event 111 carries the percentage as a string, so "45" gives progress 45.
        assertEquals(45, bar.getProgress());

        // Posted on the main thread, 112 hides the bar without any idling, and the bar stays
        // hidden after the posts of 60 and 100.
        EventManager.post(112, null);
        assertEquals(View.GONE, bar.getVisibility());
        EventManager.post(111, "60");
        EventManager.post(111, "100");
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void activityUtil_zeroStartsPlainly_otherCodesForResult_minusOneAnimIsNone() {
        Activity from = start(TestPureActivity.class);
        ShadowActivity shadow = shadowOf(from);
        Bundle extras = new Bundle();
        extras.putString("k", "v");

        // Request code 0 means a plain startActivity, which Robolectric records with requestCode
        // -1; the extras bundle reaches the intent.
        ActivityUtil.next(from, MainActivity.class, extras, 0);
        ShadowActivity.IntentForResult plain = shadow.getNextStartedActivityForResult();
        assertEquals(-1, plain.requestCode);
        assertEquals("v", plain.intent.getStringExtra("k"));

        // A nonzero code such as 100 starts for result; the exit animation -1 is recorded as 0,
        // meaning no animation.
        ActivityUtil.next(from, LoginPopPagerActivity.class, null, 100, R.anim.alpha_anim_in, -1);
        ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
        assertEquals(100, forResult.requestCode);
        assertEquals(LoginPopPagerActivity.class.getName(), forResult.intent.getComponent().getClassName());
        assertEquals(R.anim.alpha_anim_in, shadow.getPendingTransitionEnterAnimationResourceId());
        assertEquals(0, shadow.getPendingTransitionExitAnimationResourceId());

        // With a result code of -1 (Activity.RESULT_OK), goBack sets that result and finishes the
        // activity.
        ActivityUtil.goBack(from, -1, R.anim.alpha_anim_out);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertTrue(from.isFinishing());
    }

    @Test
    public void fixCapacityListDropsTheOldestPastItsCapacity() {
        // With a capacity of 3, the fourth addLastSafe evicts "a", the oldest, leaving b, c, d in
        // insertion order.
        FixCapacityList<String> list = new FixCapacityList<>(3);
        for (String s : new String[]{"a", "b", "c"}) {
            list.addLastSafe(s);
        }
        assertEquals(Arrays.asList("a", "b", "c"), list);
        list.addLastSafe("d");
        assertEquals(Arrays.asList("b", "c", "d"), list);
    }

    @Test
    public void initFolderUnzipsFaceResOnce_missingAssetIsFalse() throws Exception {
        IMAppApplication app = (IMAppApplication) RuntimeEnvironment.getApplication();
        // Deleting the folder first makes initFolder unpack FaceRes.zip from scratch.
        FileUtils.deleteFolderFile(AppConfig.THEME_TEP_DIR, true);
        assertTrue(app.initFolder());
        assertTrue(new File(AppConfig.THEME_TEP_DIR + "res").isDirectory());
        File blue = new File(AppConfig.THEME_TEP_DIR + "face_blue.bin");
        // face_blue.bin must match its zip entry byte for byte.
        assertArrayEquals(assetEntry(app, "face_blue.bin"), Files.readAllBytes(blue.toPath()));
        assertTrue(new File(AppConfig.THEME_TEP_DIR + "face_pink.bin").isFile());

        // Present: not unpacked again.
        Files.write(blue.toPath(), new byte[]{7});
        // initFolder still returns true when it skips unpacking.
        assertTrue(app.initFolder());
        assertArrayEquals(new byte[]{7}, Files.readAllBytes(blue.toPath()));

        // unZip reports a missing asset as false rather than throwing.
        assertFalse(FileUtils.unZip(app, "NoSuch.zip", AppConfig.THEME_TEP_DIR));
    }

    private static byte[] assetEntry(IMAppApplication app, String name) throws Exception {
        // Reads the expected bytes straight from the FaceRes.zip asset, without going through
        // FileUtils.
        try (InputStream in = app.getAssets().open("FaceRes.zip"); ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                if (e.getName().equals(name)) {
                    // readAllBytes stops at the end of the current entry.
                    return zip.readAllBytes();
                }
            }
        }
        // Reached only when no entry has that name.
        throw new AssertionError(name + " not in FaceRes.zip");
    }

    private static void waitForTabs(Activity a, int stripId, String... titles) throws InterruptedException {
        // The poll checks only the count; order and text are then checked at once, so a strip with
        // the right number of wrong titles fails instead of timing out.
        TestEnv.waitFor(() -> tabTitles(a.findViewById(stripId)).size() == titles.length);
        assertEquals(Arrays.asList(titles), tabTitles(a.findViewById(stripId)));
    }

    /** The titles PagerSlidingTabStrip shows: its first child holds one TextView per page. */
    static List<String> tabTitles(View strip) {
        List<String> titles = new ArrayList<>();
        // Any other shape, including a null view from findViewById, gives an empty list, which
        // callers read as "no tabs yet".
        if (strip instanceof ViewGroup && ((ViewGroup) strip).getChildCount() > 0
                && ((ViewGroup) strip).getChildAt(0) instanceof ViewGroup) {
            ViewGroup tabs = (ViewGroup) ((ViewGroup) strip).getChildAt(0);
            for (int i = 0; i < tabs.getChildCount(); i++) {
                // Children that are not TextViews are skipped.
                if (tabs.getChildAt(i) instanceof TextView) {
                    titles.add(((TextView) tabs.getChildAt(i)).getText().toString());
                }
            }
        }
        return titles;
    }
}
