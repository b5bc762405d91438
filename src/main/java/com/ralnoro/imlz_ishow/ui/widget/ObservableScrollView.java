/*
 * A ScrollView that, after each change of its scroll position, tells a listener whether the
 * visible bottom has reached the end of its first child.
 */
package com.ralnoro.imlz_ishow.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its listener, on each scroll, whether it has reached the bottom.
 */
public class ObservableScrollView extends ScrollView {

    public interface OnScrollToBottomListener {
        void onScrollBottomListener(boolean isBottom);
    }

    private OnScrollToBottomListener mListener;

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollToBottomLintener(OnScrollToBottomListener listener) {
        mListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // With no child there is nothing to compare. Scrolled to 1200 in an 800 px view over a
        // 2000 px child, the check is 2000 >= 2000, which is true.
        if (mListener != null && getChildCount() > 0) {
            // At the bottom the scroll cannot change further, so each arrival reports true once.
            mListener.onScrollBottomListener(t + getHeight() >= getChildAt(0).getMeasuredHeight());
        }
    }
}
