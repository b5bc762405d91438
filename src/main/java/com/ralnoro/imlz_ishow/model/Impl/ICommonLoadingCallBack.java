/*
 * Callback like ICommonCallBack that also reports total and current progress through onLoading.
 */
package com.ralnoro.imlz_ishow.model.Impl;

public interface ICommonLoadingCallBack {
    void OperSuccess(Object obj);

    void OperFailed(String str);

    void onLoading(long total, long current);
}
