/*
 * Callbacks for clicking the list item at a position, and for loading more.
 */
package com.ralnoro.imlz_ishow.interfaces;

public interface RecyclerViewListener {
    void itemClick(int position);

    void loadMore();
}
