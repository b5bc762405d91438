/*
 * Static helpers shared by the Robolectric tests. startServer replaces any running StubServer with
 * a fresh one on a free port, repoints AppConfig.BASE_URL and rebinds xUtils. Presenters are then
 * driven through call, which hands them a Reply as their view and runs the main looper through
 * waitFor until it answers. newUser, logIn, logInOnScreen, logOut and publish build on this the
 * user and content state a test needs. The shared server field lets newUser read the code the
 * server sent.
 */
package com.ralnoro.imlz_ishow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnoro.imlz_ishow.bean.UserBean;
import com.ralnoro.imlz_ishow.bean.ZanVideoBean;
import com.ralnoro.imlz_ishow.config.AppConfig;
import com.ralnoro.imlz_ishow.presenter.VideoOperPresenter;
import com.ralnoro.imlz_ishow.presenter.VipOperPresenter;
import com.ralnoro.imlz_ishow.stubserver.StubServer;
import com.ralnoro.imlz_ishow.ui.activity.personal.LoginPageActivity;
import com.ralnoro.imlz_ishow.ui.utils.UserSharedPreferences;
import com.ralnoro.imlz_ishow.view.IViewLoading;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.xutils.x;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Shared test set-up: the stand-in API server in-process, xUtils bound to the test's Application,
 * and waiting for xUtils replies, which arrive on the main looper.
 */
public final class TestEnv {
    /** The stand-in server's seed files (a video, images), as paths from the project root. */
    public static final String SEED_FILES = "stubs/com/ralnoro/imlz_ishow/stubserver/files/";
    /**
     * Holds the server from the last startServer call; newUser reads sent codes from it, so
     * startServer must run first.
     */
    public static StubServer server;

    /** Starts a fresh stand-in server (empty state) on a free port, points AppConfig.BASE_URL at it and readies xUtils. */
    public static StubServer startServer() throws Exception {
        if (server != null) {
            // The old server is stopped first, so its port is freed and each test sees only its
            // own data.
            server.stop();
        }
        server = new StubServer(0);
        AppConfig.BASE_URL = server.getBaseUrl();
        initXUtils();
        return server;
    }

    /** Binds xUtils to this test's Application; x.Ext.init keeps the first one it got, which an earlier test's may be. */
    public static void initXUtils() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Reflection reaches the private static app field; clearing it first lets init accept the
        // new Application.
        Field f = x.Ext.class.getDeclaredField("app");
        f.setAccessible(true);
        // Skipped when the field already holds this Application, so repeated calls within one test
        // change nothing.
        if (f.get(null) != app) {
            f.set(null, null);
            x.Ext.init(app);
        }
    }

    /** Runs the main looper until cond holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier cond) throws InterruptedException {
        // The deadline is real time: idle never moves the looper clock, so delayed posts do not
        // run here, and the sleep lets network threads deliver.
        long end = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** A view that keeps what the presenter hands it. */
    public static class Reply implements IViewLoading {
        /**
         * Either callback sets done; tests read the result through ok() or check error.
         */
        public Object data;
        public String error;
        public boolean done;

        @Override
        public void handleSuccess(Object data) {
            this.data = data;
            done = true;
        }

        @Override
        public void handleFailed(String error) {
            this.error = error;
            done = true;
        }

        /**
         * Progress is ignored.
         */
        @Override
        public void onLoading(long total, long current) {
        }

        /** The success payload; fails the test on an error. */
        @SuppressWarnings("unchecked")
        public <T> T ok() {
            // A failed call fails the test with its message; the cast to T is unchecked, so a
            // wrong type shows up as a ClassCastException at the caller.
            if (error != null) {
                fail("handleFailed: " + error);
            }
            return (T) data;
        }
    }

    /** Starts request with a fresh Reply as the view (e.g. r -> new VipOperPresenter(r).login(..)) and waits for the answer. */
    public static Reply call(Consumer<Reply> request) throws InterruptedException {
        // Each call gets a new Reply, so an answer from an earlier call cannot mark this one done.
        Reply r = new Reply();
        request.accept(r);
        // Fails after 10 s if neither callback runs.
        waitFor(() -> r.done);
        return r;
    }

    /** Registers mobile with the code the server texted and logs in, through VipOperPresenter; returns the login reply (user_id, user_token). */
    public static UserBean newUser(String mobile, String nick) throws InterruptedException {
        // reg needs the code the server recorded for mobile, which sentCode reads back; the
        // password is always "pw" + mobile, the same rule logInOnScreen uses.
        call(r -> new VipOperPresenter(r).sendCode(mobile)).ok();
        call(r -> new VipOperPresenter(r).reg(mobile, "pw" + mobile, nick, server.sentCode(mobile), null)).ok();
        UserBean user = call(r -> new VipOperPresenter(r).login(mobile, "pw" + mobile)).ok();
        // The login reply must echo the registered nick and carry a non-empty token.
        assertEquals(nick, user.user_nick_name);
        assertTrue(!user.user_token.isEmpty());
        return user;
    }

    /** Sets a static field to null, e.g. a singleton (UserSharedPreferences, RegionDb) that would outlive the test. */
    public static void clearStatic(Class<?> owner, String name) throws Exception {
        // getDeclaredField finds only fields declared by owner itself, not inherited ones.
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }

    public static UserSharedPreferences prefs() {
        // Built for the current test's Application; setUp clears the singleton so that a new
        // instance is made per test.
        return UserSharedPreferences.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Logs user in the way the login screens leave it: id and token in prefs, the user as sUserBean. */
    public static UserBean logIn(UserBean user) {
        // Both the prefs and sUserBean are set; logOut resets the same two places.
        prefs().setId_Token_Flag(user.user_id, user.user_token, true);
        AppConfig.sUserBean = user;
        return user;
    }

    /** Logs the user of mobile in through the phone login screen, as a user does; the screen posts 106 and 110 to the open ones. */
    public static void logInOnScreen(String mobile) throws InterruptedException {
        // This screen is not recorded in StartTest's started list, so no tearDown destroys it.
        LoginPageActivity login = Robolectric.buildActivity(LoginPageActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edittext_login_moblie)).setText(mobile);
        ((EditText) login.findViewById(R.id.edittext_login_password)).setText("pw" + mobile);
        // Built and clicked within moments of each other, the click must wait out xUtils' 300 ms
        // repeat window.
        clickAfterPause(login, R.id.login_box);
        // isFinishing turns true once the screen closes after login; if it stays open, waitFor
        // fails after 10 s.
        waitFor(login::isFinishing);
    }

    /** The logged-out state as the app starts it, and as Settings leaves it: "0" as id and token in prefs and sUserBean. */
    public static void logOut() {
        prefs().setId_Token_Flag("0", "0", false);
        // A new UserBean with "0" as id and token matches the values just stored in prefs.
        AppConfig.sUserBean = new UserBean();
        AppConfig.sUserBean.user_id = "0";
        AppConfig.sUserBean.user_token = "0";
    }

    /** Publishes the seed video and cover as u, through VideoOperPresenter; returns the new share. */
    public static ZanVideoBean publish(UserBean u, String name, String topicIds) throws InterruptedException {
        // The presenter is built without a view and answers through r; the SEED_FILES paths are
        // relative, so they resolve only from the project root.
        return call(r -> new VideoOperPresenter(null).publishVideo(u.user_token, "", topicIds, "", name, "1000", "",
                SEED_FILES + "video.mp4", "", SEED_FILES + "banner.png", r)).ok();
    }

    /** The intent the activity from started last, checked to be for the expected screen. */
    public static Intent started(Activity from, Class<?> expected) {
        // Takes the oldest started intent not yet taken, so repeated calls walk through the starts
        // in order.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", i);
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Clicks after 310 ms of real time: xUtils drops an @Event click that comes within 300 ms of the one before. */
    public static void clickAfterPause(View v) throws InterruptedException {
        // 310 ms leaves a 10 ms margin over the 300 ms window.
        Thread.sleep(310);
        v.performClick();
    }

    public static void clickAfterPause(Activity a, int id) throws InterruptedException {
        clickAfterPause(a.findViewById(id));
    }

    /** Runs what is due on the main looper, without moving its clock. */
    public static void idle() {
        // Only tasks already due run; delayed posts need idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Activity a, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if no
        // view has that id.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
