/*
 * A row of count dots with the one at selection highlighted; setCount changes the measured width,
 * and setSeletion only redraws.
 */
package com.ralnoro.imlz_ishow.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per banner, with the selected one drawn opaque.
 */
public class FlowIndicator extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private final float mSpace;
    private int count;
    private int selection;

    public FlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // A 3 dp radius and a 6 dp gap, turned into pixels once with the screen density.
        mRadius = 3 * density;
        mSpace = 6 * density;
    }

    public void setCount(int count) {
        this.count = count;
        // The width depends on count, so a new layout pass is needed as well as a redraw.
        requestLayout();
        invalidate();
    }

    public void setSeletion(int selection) {
        this.selection = selection;
        // An index outside 0 to count - 1 leaves every dot dimmed.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Dots plus the gaps between them: 3 dots at density 2 are 3 * 12 + 2 * 12 = 60 px wide,
        // plus padding.
        int width = (int) (count * 2 * mRadius + Math.max(count - 1, 0) * mSpace) + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * mRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The dots are centred in the view whatever size the layout gives it.
        float x = (getWidth() - (count * 2 * mRadius + Math.max(count - 1, 0) * mSpace)) / 2 + mRadius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            mPaint.setColor(i == selection ? Color.WHITE : 0x80FFFFFF);
            canvas.drawCircle(x, y, mRadius, mPaint);
            x += 2 * mRadius + mSpace;
        }
    }
}
