package com.yixia.camera.demo.ui.record.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the yixia demo's VideoViewTouch: a TextureVideoView that a tap plays or pauses.
 */
public class VideoViewTouch extends TextureVideoView {

    public VideoViewTouch(Context context) {
        this(context, null);
    }

    public VideoViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPlaying()) {
                    pauseClearDelayed();
                } else {
                    start();
                }
            }
        });
    }

    /** Pauses at once (this stand-in has no delayed actions to clear). */
    public void pauseClearDelayed() {
        pause();
    }
}
