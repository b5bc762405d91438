package com.yixia.camera.demo.ui.record.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * Stand-in for the yixia demo's HorizontalScrollViewEx: the app only reads its scroll position.
 */
public class HorizontalScrollViewEx extends HorizontalScrollView {

    public HorizontalScrollViewEx(Context context) {
        super(context);
    }

    public HorizontalScrollViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
