/*
 * Callbacks for following or unfollowing the item at a position.
 */
package com.ralnoro.imlz_ishow.interfaces;

public interface FansPageClickListener {
    void attentionClick(int position);

    void cancleAttentionClick(int position);
}
