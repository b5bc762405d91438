/*
 * A Gallery that steps its selection forward one item every four seconds after start, using a
 * Runnable posted on the view's own message queue. Both start and detaching remove that Runnable
 * first, so at most one chain of steps runs. length is only stored for callers.
 */
package com.ralnoro.imlz_ishow.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * A banner gallery that moves on to the next item every few seconds once started. The adapter
 * repeats the banners, and length is the number of real banners, used by callers for the modulo.
 */
public class AutoGallery extends Gallery {
    private static final long INTERVAL = 4000;
    private int length;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            // A plain selection step, which reports the selection. Gallery's sliding move reposts
            // itself until its clock-driven scroll ends, which never happens on a paused looper.
            setSelection(getSelectedItemPosition() + 1);
            // Reposting at the end of each run keeps the chain going until removeCallbacks.
            postDelayed(this, INTERVAL);
        }
    };

    public AutoGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getLength() {
        return length;
    }

    /**
     * Starts the timer; a second call restarts it rather than adding another.
     */
    public void start() {
        removeCallbacks(next);
        postDelayed(next, INTERVAL);
    }

    /**
     * Callers never stop the timer, so it stops when the view leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
