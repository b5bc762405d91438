/*
 * Flows child views into rows inside the padding, left to right, starting a new row when the next
 * child would pass the right edge. onMeasure and onLayout both run place: the first pass measures
 * the children and the second positions them, so layout uses the sizes the last measure pass left.
 * setAdapter fills the children once from an adapter. The layout-params overrides give every child
 * MarginLayoutParams, which place casts to.
 */
package com.ralnoro.imlz_ishow.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Lays the adapter's tag views out left to right, wrapping to a new line when a tag does not fit.
 */
public class TagCloudLayout extends ViewGroup {

    public TagCloudLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Reads the adapter's count and views once. Old children are removed first, so a second call
     * replaces the tags rather than adding to them, and later adapter changes show only after
     * another call.
     */
    public void setAdapter(BaseAdapter adapter) {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.getView(i, null, this));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = place(width, false);
        // resolveSize caps the row height at the given size under AT_MOST and takes the parent's
        // size outright under EXACTLY.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        place(r - l, true);
    }

    /**
     * Measures the children, or lays them out when layout is set, within the given width. Returns
     * the height the lines take.
     */
    private int place(int width, boolean layout) {
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        int right = width - getPaddingRight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            if (!layout) {
                // Height is UNSPECIFIED, so each tag takes its natural height. Width is capped at
                // this width less this view's padding and the child's margins.
                measureChildWithMargins(child, MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), 0,
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
            }
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // Wraps only when the row already holds a tag. With padding 10 and right = 290, a
            // 330-wide tag that comes first stays on its own row at x = 10 rather than leaving an
            // empty row above it.
            if (x + w > right && x > getPaddingLeft()) {
                x = getPaddingLeft();
                y += lineHeight;
                lineHeight = 0;
            }
            if (layout) {
                child.layout(x + lp.leftMargin, y + lp.topMargin, x + lp.leftMargin + child.getMeasuredWidth(),
                        y + lp.topMargin + child.getMeasuredHeight());
            }
            x += w;
            lineHeight = Math.max(lineHeight, h);
        }
        // With no children this is just top plus bottom padding.
        return y + lineHeight + getPaddingBottom();
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * addView checks this and, when it fails, converts the params through
     * generateLayoutParams(LayoutParams), so the cast in place holds for every child.
     */
    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }
}
