// Stand-in for ShareSDK 2.x (cn.sharesdk.framework.Platform). No sign-in service is contacted: the
// account is the one named on this device in SharedPreferences "sharesdk_accounts", key = platform
// name (e.g. "QQ"), default "<name>_user"; its token is "token_<id>".
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

/**
 * One sign-in platform. showUser and authorize report onComplete on a worker thread, once a listener is set.
 */
public class Platform {
    private final Context context;
    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    Platform(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    /**
     * There is no platform client app on this device to hand single sign-on to, so the flag has no effect.
     */
    public void SSOSetting(boolean disable) {
    }

    public synchronized void setPlatformActionListener(PlatformActionListener l) {
        listener = l;
        notifyAll();
    }

    public PlatformDb getDb() {
        return db;
    }

    /**
     * Forgets the signed-in account.
     */
    public void removeAccount() {
        db.userId = null;
        db.token = null;
    }

    /** Action 8: user info. */
    public void showUser(String account) {
        // The account argument is ignored and the device's own account is always reported, whereas
        // the real showUser looks up the named account.
        signIn(8);
    }

    /** Action 1: authorizing. */
    public void authorize() {
        signIn(1);
    }

    /**
     * Signs in the device's account for this platform on a worker thread and reports it with its profile.
     * Callers may set the listener just after the call, so the worker waits up to 10 s for one.
     */
    private void signIn(final int action) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String id = context.getSharedPreferences("sharesdk_accounts", Context.MODE_PRIVATE)
                        .getString(name, name + "_user");
                db.userId = id;
                db.token = "token_" + id;
                HashMap<String, Object> res = new HashMap<String, Object>();
                res.put("id", id);
                res.put("nickname", id);
                PlatformActionListener l;
                synchronized (Platform.this) {
                    long end = System.currentTimeMillis() + 10000;
                    while (listener == null && System.currentTimeMillis() < end) {
                        try {
                            Platform.this.wait(100);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    l = listener;
                }
                if (l != null) {
                    // Only onComplete is ever called; this stub never reports onError or onCancel.
                    l.onComplete(Platform.this, action, res);
                }
            }
        }).start();
    }
}
