package com.ralnoro.imlz_ishow.presenter;

import com.ralnoro.imlz_ishow.view.IView;

/**
 * Holds the view that presenter callbacks report to. removeIView detaches it: replies that come
 * after that are dropped.
 */
public class BasePresenter {
    private static final IView DETACHED = new IView() {
        @Override
        public void handleSuccess(Object data) {
        }

        @Override
        public void handleFailed(String error) {
        }
    };
    protected IView mIView =null;
    public void removeIView() {
        if (mIView!=null){
            mIView=DETACHED;
        }
    }
}
