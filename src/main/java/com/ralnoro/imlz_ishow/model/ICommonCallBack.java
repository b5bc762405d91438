/*
 * Outcome callback: OperSuccess gets the result object and OperFailed gets a message string.
 */
package com.ralnoro.imlz_ishow.model;

public interface ICommonCallBack {
    void OperSuccess(Object object);

    void OperFailed(String str);
}
