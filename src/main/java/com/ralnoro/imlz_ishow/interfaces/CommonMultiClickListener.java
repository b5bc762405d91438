/*
 * Click callback that passes the item position plus a string tag.
 */
package com.ralnoro.imlz_ishow.interfaces;

public interface CommonMultiClickListener {
    void itemClick(int position,String tag);
}
