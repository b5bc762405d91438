/*
 * An adapter view that lays every item's view side by side in one row and scrolls it with
 * scrollTo. setAdapter and the adapter's change notices both run fillViews, which keeps child i
 * bound to item i. onMeasure and onLayout then place the children from the left, and the scroll
 * offset is always clamped between 0 and maxScroll. Touches either drag the row or click the item
 * under the finger.
 */
package com.ralnoro.imlz_ishow.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list laid out in one row that scrolls sideways by dragging. It keeps a view for every item
 * (meant for short lists such as the faces of a theme) and rebinds them when the data change.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter mAdapter;
    private final int mTouchSlop;
    private float mDownX, mLastX;
    private boolean mDragging;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillViews();
        }

        @Override
        public void onInvalidated() {
            fillViews();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter is unregistered so its changes no longer rebuild this view.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        fillViews();
    }

    /** Gets each item's view from the adapter, handing it the view it gave before. */
    private void fillViews() {
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            // Child i is offered to the adapter for reuse as item i's view.
            View old = i < getChildCount() ? getChildAt(i) : null;
            View view = mAdapter.getView(i, old, this);
            // A different view replaces the old child at the same index, so children stay in item
            // order.
            if (view != old) {
                if (old != null) {
                    removeViewInLayout(old);
                }
                LayoutParams lp = view.getLayoutParams();
                addViewInLayout(view, i, lp != null ? lp : generateDefaultLayoutParams(), true);
            }
        }
        // Children beyond the new count are left from a longer list: going from 5 items to 3
        // removes children 3 and 4.
        if (getChildCount() > count) {
            removeViewsInLayout(count, getChildCount() - count);
        }
        requestLayout();
        invalidate();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
        if (position < getChildCount()) {
            // Scrolls the item to the left edge, but not past the end: an item near the end stops
            // at maxScroll.
            scrollTo(Math.min(getChildAt(position).getLeft(), maxScroll()), 0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children take their natural width, since the row may be wider than the view; the
            // height follows the parent spec and each child's own layout height.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), child.getLayoutParams().height));
            height = Math.max(height, child.getMeasuredHeight());
        }
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
        // Clamps the scroll again, since the content may have shrunk since the last layout.
        scrollTo(Math.max(0, Math.min(getScrollX(), maxScroll())), 0);
    }

    private int maxScroll() {
        int right = getChildCount() == 0 ? 0 : getChildAt(getChildCount() - 1).getRight() + getPaddingRight();
        // Content ending at 900 in a 600 px view gives 300; content narrower than the view gives
        // 0.
        return Math.max(0, right - getWidth());
    }

    /**
     * A drag past the touch slop scrolls the row; a touch that stays within it clicks the item
     * under the finger.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = event.getX();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging starts only once the finger has moved more than the touch slop from
                // where it went down, then stays on for the gesture.
                if (Math.abs(event.getX() - mDownX) > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    // Moving the finger left scrolls the row right by the same number of pixels,
                    // clamped to 0 to maxScroll.
                    scrollTo(Math.max(0, Math.min(getScrollX() + (int) (mLastX - event.getX()), maxScroll())), 0);
                }
                mLastX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                if (!mDragging) {
                    // Adds the scroll offset to turn the touch x into content coordinates, which
                    // the children's left and right use.
                    int x = (int) event.getX() + getScrollX();
                    for (int i = 0; i < getChildCount(); i++) {
                        View child = getChildAt(i);
                        if (x >= child.getLeft() && x < child.getRight()) {
                            performItemClick(child, i, mAdapter.getItemId(i));
                            break;
                        }
                    }
                }
                break;
        }
        // Every touch is consumed, so the view keeps getting the rest of the gesture.
        return true;
    }
}
