/*
 * Image view that keeps its own Matrix and reapplies it on every change, so the drawable's
 * position and scale come only from touch input after an initial centred fit. initialiseImage
 * requests a fit; if the view has no size yet, mFitPending holds the request and onLayout retries
 * it. onTouchEvent tracks the last finger position, or the two-finger midpoint and spacing. It
 * turns each move into a translation, or a scale plus translation, posted onto the matrix.
 */
package com.ralnoro.imlz_ishow.pickface;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An image the user drags with one finger and pinch-zooms with two, to place a photo under the
 * face mask. initialiseImage fits the current image into the view, centred.
 */
public class GestureImageView extends ImageView {
    /**
     * Accumulated transform. fitImage resets it, and each gesture step is posted onto it, so drags
     * and pinches compose in view coordinates.
     */
    private final Matrix mMatrix = new Matrix();
    /** Set by initialiseImage until the view has a size to fit into. */
    private boolean mFitPending;
    /**
     * Anchor from the previous event: one finger's position, or the midpoint and spacing of the
     * first two fingers.
     */
    private float mLastX, mLastY, mLastDistance;

    public GestureImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public void initialiseImage() {
        mFitPending = true;
        fitImage();
    }

    private void fitImage() {
        Drawable d = getDrawable();
        if (d == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // setRectToRect replaces the whole matrix, dropping any earlier drag or zoom. For example,
        // a 200x100 image in a 400x400 view is scaled by 2 and placed 100 px down.
        mMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        setImageMatrix(mMatrix);
        mFitPending = false;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mFitPending) {
            fitImage();
        }
    }

    /**
     * Always takes the gesture, even with no image, so the caller's touch listener also sees the
     * up event of a tap.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Moves the anchor to the two-finger midpoint so the first pinch move does not
                // jump by the gap between the first finger and that midpoint.
                mLastDistance = distance(event);
                mLastX = midX(event);
                mLastY = midY(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left up keeps dragging from where it is.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                mLastX = event.getX(index);
                mLastY = event.getY(index);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    // Pinch: scale by the change in finger distance about their midpoint, and move
                    // with the midpoint.
                    float distance = distance(event);
                    float x = midX(event);
                    float y = midY(event);
                    // Skips scaling when the previous spacing was zero, avoiding a division by
                    // zero; for example, spacing going from 100 to 150 scales by 1.5 about the
                    // midpoint.
                    if (mLastDistance > 0) {
                        mMatrix.postScale(distance / mLastDistance, distance / mLastDistance, x, y);
                    }
                    mMatrix.postTranslate(x - mLastX, y - mLastY);
                    mLastDistance = distance;
                    mLastX = x;
                    mLastY = y;
                } else {
                    mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                    mLastX = event.getX();
                    mLastY = event.getY();
                }
                setImageMatrix(mMatrix);
                break;
        }
        return true;
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private static float midX(MotionEvent event) {
        return (event.getX(0) + event.getX(1)) / 2;
    }

    private static float midY(MotionEvent event) {
        return (event.getY(0) + event.getY(1)) / 2;
    }
}
