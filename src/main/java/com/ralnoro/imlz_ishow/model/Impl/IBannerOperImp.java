/*
 * Fetches banners by POSTing a banner location and a category id to Banner/getBanner under
 * AppConfig.BASE_URL. HttpClientApi.post receives the parameters, BannerBeanGroup.class and an
 * anonymous HttpListener. Only the listener's onFailure and onSuccess reach the caller, and they
 * forward the message or the result object unchanged to OperFailed or OperSuccess.
 */
package com.ralnoro.imlz_ishow.model.Impl;

import com.ralnoro.imlz_ishow.bean.BannerBean;
import com.ralnoro.imlz_ishow.bean.BannerBeanGroup;
import com.ralnoro.imlz_ishow.bean.ThemeCatBean;
import com.ralnoro.imlz_ishow.config.AppConfig;
import com.ralnoro.imlz_ishow.http.HttpClientApi;
import com.ralnoro.imlz_ishow.http.HttpListener;
import com.ralnoro.imlz_ishow.model.IBannerOper;
import com.ralnoro.imlz_ishow.model.ICommonCallBack;

import org.xutils.http.RequestParams;

public class IBannerOperImp implements IBannerOper {
    @Override
    public void getBanner(BannerBean bannerBean, ThemeCatBean themeCatBean,
                          final ICommonCallBack callBack) {

        RequestParams params = new RequestParams(AppConfig.BASE_URL + "Banner/getBanner");
        // Both beans are read here without a check, so a null bannerBean or themeCatBean throws
        // NullPointerException before any request is sent.
        params.addBodyParameter("banner_location", bannerBean.banner_location);
        params.addBodyParameter("cat_id", themeCatBean.cat_id);

        // The start, finish and cancel overrides only call super, so the caller's callback hears
        // nothing about those events.
        HttpClientApi.post(params, BannerBeanGroup.class, new HttpListener() {
            @Override
            protected void onCancelled() {
                super.onCancelled();
            }

            @Override
            protected void onFailure(String str) {
                super.onFailure(str);
                callBack.OperFailed(str);
            }

            @Override
            protected void onFinish() {
                super.onFinish();
            }

            @Override
            protected void onStart() {
                super.onStart();
            }

            @Override
            protected void onSuccess(Object obj) {
                super.onSuccess(obj);
                callBack.OperSuccess(obj);
            }
        });
    }
}
