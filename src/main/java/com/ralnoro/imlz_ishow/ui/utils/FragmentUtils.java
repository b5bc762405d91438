/*
 * Adds a fragment to a container view in a transaction of its own, committed through the given
 * FragmentManager.
 */
package com.ralnoro.imlz_ishow.ui.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Fragment transactions.
 */
public class FragmentUtils {

    /** Adds the fragment to the container view. */
    public static void addFragment(FragmentManager manager, int containerId, Fragment fragment) {
        manager.beginTransaction().add(containerId, fragment).commit();
    }
}
