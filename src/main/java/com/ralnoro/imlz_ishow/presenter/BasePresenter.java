package com.ralnoro.imlz_ishow.presenter;

import com.ralnoro.imlz_ishow.view.IView;

/**
 * Holds the view that presenter callbacks report to. removeIView detaches it.
 */
public class BasePresenter {
    protected IView mIView =null;
    public void removeIView() {
        if (mIView!=null){
            mIView=null;
        }
    }
}
