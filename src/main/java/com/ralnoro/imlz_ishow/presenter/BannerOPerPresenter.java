/*
 * Fetches banners for a location and category and reports the outcome to the attached view.
 * getBanner packs its two arguments into fresh beans and hands them to the banner model. Its
 * callback forwards a BannerBeanGroup to handleSuccess, while any other result type or a model
 * failure reaches handleFailed.
 */
package com.ralnoro.imlz_ishow.presenter;

import com.ralnoro.imlz_ishow.bean.BannerBean;
import com.ralnoro.imlz_ishow.bean.BannerBeanGroup;
import com.ralnoro.imlz_ishow.bean.ThemeCatBean;
import com.ralnoro.imlz_ishow.model.ICommonCallBack;
import com.ralnoro.imlz_ishow.model.Impl.IBannerOperImp;
import com.ralnoro.imlz_ishow.view.IView;

public class BannerOPerPresenter extends BasePresenter {

    private IBannerOperImp mIBannerOperImp;

    /**
     * The view goes into the inherited mIView, which the callbacks read only when they fire, so a
     * later removeIView also silences replies already in flight.
     */
    public BannerOPerPresenter(IView IView) {
        this.mIView = IView;
        mIBannerOperImp = new IBannerOperImp();
    }

    /** 获取banner
     * @param banner_location
     * @param cat_id */
    public void getBanner(String banner_location, String cat_id) {
        // Only cat_id and banner_location are set; every other field of both beans keeps its
        // default.
        ThemeCatBean themeCatBean = new ThemeCatBean();
        themeCatBean.cat_id = cat_id;
        BannerBean bannerBean = new BannerBean();
        bannerBean.banner_location = banner_location;
        mIBannerOperImp.getBanner(bannerBean, themeCatBean, new ICommonCallBack() {
            @Override
            public void OperSuccess(Object object) {
                // A null result fails this instanceof test too and is reported as a parse failure.
                if (object instanceof BannerBeanGroup) {
                    BannerBeanGroup bannerBeanGroup = (BannerBeanGroup) object;
                    mIView.handleSuccess(bannerBeanGroup);
                } else {
                    mIView.handleFailed("数据解析失败");
                }
            }
            @Override
            public void OperFailed(String msg) {
                mIView.handleFailed(msg);
            }
        });
    }
}
