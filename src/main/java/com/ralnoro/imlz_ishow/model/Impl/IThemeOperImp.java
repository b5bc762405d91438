/*
 * Sends theme requests to the server under Theme/ paths and returns each reply through
 * ICommonCallBack. Each method builds a new RequestParams, fills it from the beans passed in, and
 * posts it through HttpClientApi.post with a response type and an anonymous HttpListener. Only
 * that listener's onSuccess and onFailure forward to the callback, so a cancelled call reaches
 * neither callback method. The reads send no token; only saveTheme sends the user's token header
 * and uploads files as a multipart body. No fields are kept, so calls are independent.
 */
package com.ralnoro.imlz_ishow.model.Impl;

import com.ralnoro.imlz_ishow.bean.Result;
import com.ralnoro.imlz_ishow.bean.ThemeBean;
import com.ralnoro.imlz_ishow.bean.ThemeBeanGroup;
import com.ralnoro.imlz_ishow.bean.ThemeCatBean;
import com.ralnoro.imlz_ishow.bean.ThemeCatBeanGroup;
import com.ralnoro.imlz_ishow.bean.UserBean;
import com.ralnoro.imlz_ishow.config.AppConfig;
import com.ralnoro.imlz_ishow.http.HttpClientApi;
import com.ralnoro.imlz_ishow.http.HttpListener;
import com.ralnoro.imlz_ishow.model.ICommonCallBack;
import com.ralnoro.imlz_ishow.model.IThemeOper;

import java.io.File;

import org.xutils.http.RequestParams;

public class IThemeOperImp implements IThemeOper {


    /**
     * Fetches the theme categories with no parameters and passes ThemeCatBeanGroup as the response
     * type.
     */
    @Override
    public void getThemeCats(final ICommonCallBack callBack) {
        RequestParams params = new RequestParams(AppConfig.BASE_URL + "Theme/getThemeCats");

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
     * Pages through the themes of one category by sending pg as page plus cat_id. The response
     * type is ThemeBeanGroup, while category lists use ThemeCatBeanGroup.
     */
    @Override
    public void getThemes(ThemeCatBean themeCatBean, final ICommonCallBack callBack) {
        RequestParams params = new RequestParams(AppConfig.BASE_URL + "Theme/getThemes");
        params.addBodyParameter("page", themeCatBean.pg);
        params.addBodyParameter("cat_id", themeCatBean.cat_id);

        HttpClientApi.post(params, ThemeBeanGroup.class, new HttpListener() {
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
     * Fetches one theme by theme_id with ThemeBean as the response type; theme_id is the only
     * field read from the bean passed in.
     */
    @Override
    public void getThemeInfo(ThemeBean themeBean, final ICommonCallBack callBack) {
        RequestParams params = new RequestParams(AppConfig.BASE_URL + "Theme/getThemeInfo");
        params.addBodyParameter("theme_id", themeBean.theme_id);

        HttpClientApi.post(params, ThemeBean.class, new HttpListener() {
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
     * Keyword search over themes. It uses the same pg and keyword fields as the share search but
     * passes ThemeBeanGroup as the response type.
     */
    @Override
    public void search(ThemeCatBean themeCatBean, final ICommonCallBack callBack) {
        RequestParams params = new RequestParams(AppConfig.BASE_URL + "Theme/search");
        params.addBodyParameter("page", themeCatBean.pg);
        params.addBodyParameter("keyword", themeCatBean.keyword);
        HttpClientApi.post(params, ThemeBeanGroup.class, new HttpListener() {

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
     * Uploads a theme under the user's token as a multipart form that mixes text fields and three
     * file parts. The image, the download and the video each appear twice: once as a text field
     * and once as a local file part.
     */
    @Override
    public void saveTheme(UserBean userBean, ThemeCatBean themeCatBean, ThemeBean themeBean, final ICommonCallBack callBack) {
        RequestParams params = new RequestParams(AppConfig.BASE_URL + "Theme/saveTheme");
        params.addHeader("token", userBean.user_token);
        params.addBodyParameter("theme_cat_id", themeCatBean.cat_id);
        params.addBodyParameter("theme_name", themeBean.theme_name);
        params.addBodyParameter("theme_image", themeBean.theme_image);

        // Multipart must be on before the File parts below are added.
        params.setMultipart(true);

        // Unlike shareVideo, no emptiness check guards these files, so file_image, file_download
        // and file_video must all be non-null. new File(null) throws NullPointerException before
        // any request is sent.
        params.addBodyParameter("file_image", new File(themeBean.file_image), null);

        params.addBodyParameter("theme_brief", themeBean.theme_brief);
        params.addBodyParameter("theme_download_url", themeBean.theme_download_url);
        params.addBodyParameter("file_download", new File(themeBean.file_download), null);

        params.addBodyParameter("theme_video_url", themeBean.theme_video_url);
        params.addBodyParameter("file_video", new File(themeBean.file_video), null);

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
