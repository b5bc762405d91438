/*
 * A ViewPager that never intercepts or consumes touches, so its pages' own views still get them.
 */
package com.ralnoro.imlz_ishow.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The home pager. It ignores swipes, so pages change only through setCurrentItem (MainActivity's
 * radio buttons) and the buttons never get out of step with the page.
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false here too lets a touch on the pager itself pass up to its parent.
        return false;
    }
}
