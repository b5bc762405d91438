package com.ralnoro.imlz_ishow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ralnoro.imlz_ishow.bean.Result;
import com.ralnoro.imlz_ishow.bean.UserBean;
import com.ralnoro.imlz_ishow.config.AppConfig;
import com.ralnoro.imlz_ishow.presenter.VipOperPresenter;
import com.ralnoro.imlz_ishow.stubserver.StubServer;
import com.ralnoro.imlz_ishow.view.IViewLoading;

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
    public static StubServer server;

    /** Starts a fresh stand-in server (empty state) on a free port, points AppConfig.BASE_URL at it and readies xUtils. */
    public static StubServer startServer() throws Exception {
        if (server != null) {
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
        Field f = x.Ext.class.getDeclaredField("app");
        f.setAccessible(true);
        if (f.get(null) != app) {
            f.set(null, null);
            x.Ext.init(app);
        }
    }

    /** Runs the main looper until cond holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier cond) throws InterruptedException {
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

        @Override
        public void onLoading(long total, long current) {
        }

        /** The success payload; fails the test on an error. */
        @SuppressWarnings("unchecked")
        public <T> T ok() {
            if (error != null) {
                fail("handleFailed: " + error);
            }
            return (T) data;
        }
    }

    /** Starts request with a fresh Reply as the view (e.g. r -> new VipOperPresenter(r).login(..)) and waits for the answer. */
    public static Reply call(Consumer<Reply> request) throws InterruptedException {
        Reply r = new Reply();
        request.accept(r);
        waitFor(() -> r.done);
        return r;
    }

    /** Registers mobile with the code the server sent and logs in, through VipOperPresenter; returns the login reply (user_id, user_token). */
    public static UserBean newUser(String mobile, String nick) throws InterruptedException {
        Result code = call(r -> new VipOperPresenter(r).sendCode(mobile)).ok();
        call(r -> new VipOperPresenter(r).reg(mobile, "pw" + mobile, nick, code.values, null)).ok();
        UserBean user = call(r -> new VipOperPresenter(r).login(mobile, "pw" + mobile)).ok();
        assertEquals(nick, user.user_nick_name);
        assertTrue(!user.user_token.isEmpty());
        return user;
    }
}
