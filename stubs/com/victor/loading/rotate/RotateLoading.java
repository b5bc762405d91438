// Stand-in for com.victor.loading.rotate.RotateLoading (the RotateLoading spinner view, not served by any registry).
package com.victor.loading.rotate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A spinning arc, drawn only between start() and stop(). Both may be called from any thread.
 */
public class RotateLoading extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private volatile boolean started;
    private int angle;

    public RotateLoading(Context context) {
        this(context, null);
    }

    public RotateLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // Stroke width and colour are fixed in this stub, while RotateLoading reads its
        // loading_width and loading_color attributes from attrs.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        paint.setColor(0xFF2196F3);
    }

    public void start() {
        started = true;
        postInvalidate();
    }

    public void stop() {
        started = false;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!started) {
            return;
        }
        float s = paint.getStrokeWidth();
        canvas.drawArc(s, s, getWidth() - s, getHeight() - s, angle, 270, false, paint);
        angle = (angle + 10) % 360;
        postInvalidateDelayed(16);
    }
}
