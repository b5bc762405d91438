// Stand-in for ShareSDK 2.x (cn.sharesdk.framework.ShareSDK), a sign-in and share service no registry serves.
package cn.sharesdk.framework;

import android.content.Context;

/**
 * Entry point of the sign-in stand-in: hands out Platform objects bound to the application context.
 */
public class ShareSDK {
    private static Context sContext;

    public static void initSDK(Context context) {
        sContext = context.getApplicationContext();
    }

    /**
     * Nothing is held open by this stand-in, so there is nothing to release.
     */
    public static void stopSDK(Context context) {
    }

    public static Platform getPlatform(String name) {
        // Any name yields a new Platform here; the real ShareSDK gives null for a platform it does
        // not have.
        return new Platform(sContext, name);
    }

    public static Platform getPlatform(Context context, String name) {
        return new Platform(context.getApplicationContext(), name);
    }
}
