/*
 * Thin wrappers over startActivity, startActivityForResult and finish that add extras, result
 * data, transitions and clear-top navigation. Every start overload goes through the four-argument
 * next.
 */
package com.ralnoro.imlz_ishow.ui.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Starting and leaving screens. A request code other than 0 starts the screen for a result; -1 as
 * an animation means none.
 */
public class ActivityUtil {

    public static void next(Activity from, Class<?> to) {
        next(from, to, null, 0);
    }

    public static void next(Activity from, Class<?> to, int enterAnim, int exitAnim) {
        next(from, to, null, 0, enterAnim, exitAnim);
    }

    public static void next(Activity from, Class<?> to, Bundle extras, int requestCode) {
        Intent intent = new Intent(from, to);
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (requestCode != 0) {
            from.startActivityForResult(intent, requestCode);
        } else {
            from.startActivity(intent);
        }
    }

    public static void next(Activity from, Class<?> to, Bundle extras, int requestCode, int enterAnim, int exitAnim) {
        next(from, to, extras, requestCode);
        // overridePendingTransition must follow the start call to apply to it, and anim maps -1 to
        // 0, which means no animation.
        from.overridePendingTransition(anim(enterAnim), anim(exitAnim));
    }

    public static void goBack(Activity activity) {
        activity.finish();
    }

    /** Finishes with the result code (-1 is RESULT_OK) and the exit animation. */
    public static void goBack(Activity activity, int resultCode, int exitAnim) {
        // The result is set before finish so that the calling screen receives it.
        activity.setResult(resultCode);
        activity.finish();
        activity.overridePendingTransition(0, anim(exitAnim));
    }

    /** Finishes with the result code and the extras, which may be null. */
    public static void goBackWithResult(Activity activity, int resultCode, Bundle extras) {
        Intent data = new Intent();
        if (extras != null) {
            data.putExtras(extras);
        }
        activity.setResult(resultCode, data);
        activity.finish();
    }

    /** Goes to the screen, closing those above it when it is open, and finishes this one. */
    public static void backActivityWithClearTop(Activity from, Class<?> to) {
        Intent intent = new Intent(from, to);
        // CLEAR_TOP finishes the activities above an open instance of the target. SINGLE_TOP then
        // delivers the intent to that instance through onNewIntent instead of recreating it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        from.startActivity(intent);
        // This screen is finished either way, even when it lies below the target.
        from.finish();
    }

    private static int anim(int anim) {
        // For example, next(a, B.class, R.anim.x, -1) enters with x and leaves with no exit
        // animation.
        return anim == -1 ? 0 : anim;
    }
}
