/*
 * Lets the pull-to-refresh library wrap an etsy StaggeredGridView by creating the grid and telling
 * the library when a vertical pull may begin at the top or the bottom.
 */
package com.ralnoro.imlz_ishow.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.etsy.android.grid.StaggeredGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ralnoro.imlz_ishow.R;

/**
 * Pull-to-refresh around an etsy StaggeredGridView. It adds no header or footer views to the grid,
 * so callers' position arithmetic sees only their own.
 */
public class PullToRefreshStaggeredGridView extends PullToRefreshBase<StaggeredGridView> {

    public PullToRefreshStaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected StaggeredGridView createRefreshableView(Context context, AttributeSet attrs) {
        // The same XML attributes configure the grid itself.
        StaggeredGridView grid = new StaggeredGridView(context, attrs);
        // The attributes carry the outer view's id; the grid gets its own so their saved states
        // do not collide.
        grid.setId(R.id.staggered_grid);
        return grid;
    }

    /** Ready when the grid is empty or its first item shows in full at the top. */
    @Override
    protected boolean isReadyForPullStart() {
        StaggeredGridView grid = getRefreshableView();
        if (grid.getCount() == 0) {
            // An empty grid allows a pull at either end.
            return true;
        }
        // The first item must be on screen with its top not above the top padding; a first item
        // partly scrolled off blocks the pull.
        return grid.getFirstVisiblePosition() == 0 && grid.getChildCount() > 0
                && grid.getChildAt(0).getTop() >= grid.getPaddingTop();
    }

    /** Ready when the grid is empty or its last item shows and every column ends on screen. */
    @Override
    protected boolean isReadyForPullEnd() {
        StaggeredGridView grid = getRefreshableView();
        if (grid.getCount() == 0) {
            return true;
        }
        // Columns end at different heights, so the lowest child bottom across all columns is
        // taken.
        int bottom = 0;
        for (int i = 0; i < grid.getChildCount(); i++) {
            bottom = Math.max(bottom, grid.getChildAt(i).getBottom());
        }
        // In a 1000 px grid with 20 px bottom padding, the last item showing and a lowest bottom
        // of 980 allows the pull; 990 does not.
        return grid.getLastVisiblePosition() == grid.getCount() - 1
                && bottom <= grid.getHeight() - grid.getPaddingBottom();
    }
}
