/*
 * Callback that reports a click on the item at a position.
 */
package com.ralnoro.imlz_ishow.interfaces;

public interface CommonClickListener {
    void itemClick(int position);
}
