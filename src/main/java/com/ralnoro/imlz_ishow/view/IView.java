/*
 * Callbacks a view receives: success with a result object, or an error message.
 */
package com.ralnoro.imlz_ishow.view;

public interface IView {
    void handleSuccess(Object data);

    void handleFailed(String error);
}
