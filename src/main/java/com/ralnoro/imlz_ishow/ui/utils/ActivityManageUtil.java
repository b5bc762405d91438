/*
 * Eagerly created singleton holding a stack of activities. Each screen pushes and pops itself;
 * nothing here adds activities automatically.
 */
package com.ralnoro.imlz_ishow.ui.utils;

import android.app.Activity;

import java.util.Stack;

/**
 * Stack of the app's open activities, newest on top.
 */
public class ActivityManageUtil {
    private static final ActivityManageUtil instance = new ActivityManageUtil();

    private final Stack<Activity> activities = new Stack<>();

    public static ActivityManageUtil getActivityManager() {
        return instance;
    }

    public void pushActivity(Activity activity) {
        activities.push(activity);
    }

    public void popActivity(Activity activity) {
        // Removes the activity wherever it sits, not just from the top; an activity that was never
        // pushed is ignored.
        activities.remove(activity);
    }

    /** The newest open activity, or null. */
    public Activity currentActivity() {
        return activities.isEmpty() ? null : activities.peek();
    }

    /** Finishes and forgets every open activity. */
    public void popAllActivity() {
        while (!activities.isEmpty()) {
            // Each activity is popped before finish is called, and finish only schedules
            // destruction, so a later popActivity from that activity finds nothing to remove.
            activities.pop().finish();
        }
    }
}
