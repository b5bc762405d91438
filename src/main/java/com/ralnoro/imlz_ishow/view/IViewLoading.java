/*
 * Adds progress reports, as total and current counts, to the view callbacks.
 */
package com.ralnoro.imlz_ishow.view;

public interface IViewLoading extends IView{
    void onLoading(long total, long current);
}
