/*
 * Sends each share request to the server as a POST and hands the reply back through an
 * ICommonCallBack. Every method builds a fresh RequestParams from AppConfig.BASE_URL plus a Share/
 * path. It copies fields from the given beans into headers or body parameters, then passes the
 * params, a response type and an anonymous HttpListener to HttpClientApi.post. The class holds no
 * fields, so calls share no state and may come in any order, and each method returns before the
 * reply arrives. Only the listener's onSuccess and onFailure reach the caller; onStart, onFinish
 * and onCancelled just run the HttpListener defaults.
 */
package com.ralnoro.imlz_ishow.model.Impl;

import android.text.TextUtils;

import com.ralnoro.imlz_ishow.bean.Result;
import com.ralnoro.imlz_ishow.bean.ThemeCatBean;
import com.ralnoro.imlz_ishow.bean.ThemeCatBeanGroup;
import com.ralnoro.imlz_ishow.bean.UserBean;
import com.ralnoro.imlz_ishow.bean.ZanVideoBean;
import com.ralnoro.imlz_ishow.bean.ZanVideoBeanGroup;
import com.ralnoro.imlz_ishow.config.AppConfig;
import com.ralnoro.imlz_ishow.http.HttpClientApi;
import com.ralnoro.imlz_ishow.http.HttpListener;
import com.ralnoro.imlz_ishow.model.ICommonCallBack;
import com.ralnoro.imlz_ishow.model.IShareOper;

import java.io.File;

import org.xutils.http.RequestParams;

public class IShareOperImp implements IShareOper {

    /**
     * Requests the share categories with no parameters and passes ThemeCatBeanGroup as the
     * response type, the same group type that topSearches uses.
     */
    @Override
    public void getShareCats(final ICommonCallBack callBack) {
        RequestParams params = new RequestParams(AppConfig.BASE_URL + "Share/getShareCats");
        // callBack is declared final because the anonymous listener below reads it after this
        // method has already returned.
        HttpClientApi.post(params, ThemeCatBeanGroup.class, new HttpListener() {
            @Override
            protected void onStart() {
                super.onStart();
            }

            // The object HttpClientApi delivers goes to OperSuccess unchanged, with no cast or
            // check, so the caller decides what type to expect.
            @Override
            protected void onSuccess(Object object) {
                super.onSuccess(object);
                callBack.OperSuccess(object);
            }

            // The error string goes straight to OperFailed, and nothing is retried.
            @Override
            protected void onFailure(String error) {
                super.onFailure(error);
                callBack.OperFailed(error);
            }

            @Override
            protected void onFinish() {
                super.onFinish();
            }

            // A cancelled request reaches neither OperSuccess nor OperFailed, so a caller waiting
            // on the callback gets no signal in that case.
            @Override
            protected void onCancelled() {
                super.onCancelled();
            }
        });
    }

    /**
     * Takes no input and, like getShareCats, passes ThemeCatBeanGroup as the response type even
     * though the path differs.
     */
    @Override
    public void topSearches(final ICommonCallBack callBack) {
        RequestParams params = new RequestParams(AppConfig.BASE_URL + "Share/topSearches");
        HttpClientApi.post(params, ThemeCatBeanGroup.class, new HttpListener() {
            @Override
            protected void onStart() {
                super.onStart();
            }

            @Override
            protected void onSuccess(Object object) {
                super.onSuccess(object);
                callBack.OperSuccess(object);
            }

            @Override
            protected void onFailure(String error) {
                super.onFailure(error);
                callBack.OperFailed(error);
            }

            @Override
            protected void onFinish() {
                super.onFinish();
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
            }
        });
    }

    /**
     * Fetches one page of share videos in a category. ThemeCatBean only carries the page number pg
     * and cat_id here, and neither is checked, so the server gets whatever the caller set; for
     * example, pg 2 and cat_id 5 send page 2 and cat_id 5.
     */
    @Override
    public void getShareVideos(ThemeCatBean themeCatBean, final ICommonCallBack callBack) {
        RequestParams params = new RequestParams(AppConfig.BASE_URL + "Share/getShareVideos");
        params.addBodyParameter("page", themeCatBean.pg);
        params.addBodyParameter("cat_id", themeCatBean.cat_id);
        HttpClientApi.post(params, ZanVideoBeanGroup.class, new HttpListener() {
            @Override
            protected void onStart() {
                super.onStart();
            }

            @Override
            protected void onSuccess(Object object) {
                super.onSuccess(object);
                callBack.OperSuccess(object);
            }

            @Override
            protected void onFailure(String error) {
                super.onFailure(error);
                callBack.OperFailed(error);
            }

            @Override
            protected void onFinish() {
                super.onFinish();
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
            }
        });
    }

    /**
     * Sends the user's token in a "token" header, the share_id and, when set, a category filter.
     * The response type is ZanVideoBeanGroup, so a group is requested even though a single
     * share_id is sent.
     */
    @Override
    public void getShareVideosInfo(UserBean userBean, ZanVideoBean zanVideoBean, ThemeCatBean themeCatBean, final ICommonCallBack callBack) {
        RequestParams params = new RequestParams(AppConfig.BASE_URL + "Share/getShareVideosInfo");
        params.addHeader("token", userBean.user_token);
        params.addBodyParameter("share_id", zanVideoBean.share_id);
        // TextUtils.isEmpty is true for both null and "", so cat_id is left out in either case;
        // for example, cat_id "" sends only share_id, while "3" sends share_id and cat_id 3.
        if (!TextUtils.isEmpty(themeCatBean.cat_id)) {
            params.addBodyParameter("cat_id", themeCatBean.cat_id);
        }

        HttpClientApi.post(params, ZanVideoBeanGroup.class, new HttpListener() {
            @Override
            protected void onStart() {
                super.onStart();
            }

            @Override
            protected void onSuccess(Object object) {
                super.onSuccess(object);
                callBack.OperSuccess(object);
            }

            @Override
            protected void onFailure(String error) {
                super.onFailure(error);
                callBack.OperFailed(error);
            }

            @Override
            protected void onFinish() {
                super.onFinish();
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
            }
        });
    }

    /**
     * Single-share counterpart of getShareVideosInfo: it sends the same token header and share_id
     * but no category, and passes ZanVideoBean as the response type.
     */
    @Override
    public void getShareVideoInfo(UserBean userBean, ZanVideoBean zanVideoBean, final ICommonCallBack callBack) {
        RequestParams params = new RequestParams(AppConfig.BASE_URL + "Share/getShareVideoInfo");
        params.addHeader("token", userBean.user_token);
        params.addBodyParameter("share_id", zanVideoBean.share_id);
        HttpClientApi.post(params, ZanVideoBean.class, new HttpListener() {
            @Override
            protected void onStart() {
                super.onStart();
            }

            @Override
            protected void onSuccess(Object object) {
                super.onSuccess(object);
                callBack.OperSuccess(object);
            }

            @Override
            protected void onFailure(String error) {
                super.onFailure(error);
                callBack.OperFailed(error);
            }

            @Override
            protected void onFinish() {
                super.onFinish();
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
            }
        });
    }

    /**
     * Deletes a share by share_id under the user's token, with the generic Result as the reply
     * type, as shareVideo also uses.
     */
    @Override
    public void delShareVideo(UserBean userBean, ZanVideoBean zanVideoBean, final ICommonCallBack callBack) {
        RequestParams params = new RequestParams(AppConfig.BASE_URL + "Share/delShareVideo");
        params.addHeader("token", userBean.user_token);
        params.addBodyParameter("share_id", zanVideoBean.share_id);
        HttpClientApi.post(params, Result.class, new HttpListener() {
            @Override
            protected void onStart() {
                super.onStart();
            }

            @Override
            protected void onSuccess(Object object) {
                super.onSuccess(object);
                callBack.OperSuccess(object);
            }

            @Override
            protected void onFailure(String error) {
                super.onFailure(error);
                callBack.OperFailed(error);
            }

            @Override
            protected void onFinish() {
                super.onFinish();
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
            }
        });
    }

    /**
     * Keyword search over shares, paged by pg. No UserBean or token header is involved, and the
     * keyword is not checked before it is sent.
     */
    @Override
    public void search(ThemeCatBean themeCatBean, final ICommonCallBack callBack) {
        RequestParams params = new RequestParams(AppConfig.BASE_URL + "Share/search");
        params.addBodyParameter("page", themeCatBean.pg);
        params.addBodyParameter("keyword", themeCatBean.keyword);
        // This listener overrides the same five hooks in a different order; the order of
        // declaration has no effect on which hook runs.
        HttpClientApi.post(params, ZanVideoBeanGroup.class, new HttpListener() {

            @Override
            protected void onCancelled() {
                super.onCancelled();
            }

            @Override
            protected void onFailure(String error) {
                super.onFailure(error);
                callBack.OperFailed(error);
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
            protected void onSuccess(Object object) {
                super.onSuccess(object);
                callBack.OperSuccess(object);
            }
        });
    }

    /**
     * Sends the token header, the search keyword and one share_id together, with ZanVideoBeanGroup
     * as the response type.
     */
    @Override
    public void searchInfo(UserBean userBean, ThemeCatBean themeCatBean, ZanVideoBean zanVideoBean, final ICommonCallBack callBack) {
        RequestParams params = new RequestParams(AppConfig.BASE_URL + "Share/searchInfo");
        params.addHeader("token", userBean.user_token);
        params.addBodyParameter("keyword", themeCatBean.keyword);
        params.addBodyParameter("share_id", zanVideoBean.share_id);

        HttpClientApi.post(params, ZanVideoBeanGroup.class, new HttpListener() {

            @Override
            protected void onCancelled() {
                super.onCancelled();
            }

            @Override
            protected void onFailure(String error) {
                super.onFailure(error);
                callBack.OperFailed(error);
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
            protected void onSuccess(Object object) {
                super.onSuccess(object);
                callBack.OperSuccess(object);
            }
        });
    }

    /**
     * Uploads share data as a multipart POST: category, name, video id and image come from the
     * beans as text fields, and a local video file is attached when one is given. The body keys
     * differ from the read calls: the category goes as share_cat_id and the video id as
     * share_video_id.
     */
    @Override
    public void shareVideo(UserBean userBean, ThemeCatBean themeCatBean, ZanVideoBean zanVideoBean, final ICommonCallBack callBack) {
        RequestParams params = new RequestParams(AppConfig.BASE_URL + "Share/shareVideo");
        params.addHeader("token", userBean.user_token);
        params.addBodyParameter("share_cat_id", themeCatBean.cat_id);
        params.addBodyParameter("share_name", zanVideoBean.share_name);
        params.addBodyParameter("share_video_id", zanVideoBean.video_id);
        params.addBodyParameter("share_image", zanVideoBean.share_image);

        // Multipart is switched on before the File part is added, so the body is built as form
        // parts that can carry the file.
        params.setMultipart(true);

        // The file part is optional: a null or empty file_video skips it so that only the text
        // fields go out, and this also avoids new File(null), which would throw
        // NullPointerException.
        if (!TextUtils.isEmpty(zanVideoBean.file_video)) {
            // The path is not checked for existence here, and the null third argument gives no
            // explicit content type for the part.
            params.addBodyParameter("file", new File(zanVideoBean.file_video), null);
        }
        HttpClientApi.post(params, Result.class, new HttpListener() {
            @Override
            protected void onStart() {
                super.onStart();
            }

            @Override
            protected void onSuccess(Object object) {
                super.onSuccess(object);
                callBack.OperSuccess(object);
            }

            @Override
            protected void onFailure(String error) {
                super.onFailure(error);
                callBack.OperFailed(error);
            }

            @Override
            protected void onFinish() {
                super.onFinish();
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
            }
        });
    }
}
