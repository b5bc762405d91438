/*
 * Pairs a display title with the Fragment shown for it; the title starts empty and the fragment
 * null.
 */
package com.ralnoro.imlz_ishow.bean;

import android.support.v4.app.Fragment;

import java.io.Serializable;

public class Category extends IBean implements Serializable {
    public String title = "";
    public Fragment fragment = null;
}
