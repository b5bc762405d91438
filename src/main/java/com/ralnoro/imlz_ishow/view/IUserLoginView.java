/*
 * Marks login views; adds nothing beyond IView's success and failure callbacks.
 */
package com.ralnoro.imlz_ishow.view;

public interface IUserLoginView extends IView {
}
