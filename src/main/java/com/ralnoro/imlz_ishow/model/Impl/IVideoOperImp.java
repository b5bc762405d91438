/*
 * Wraps the server's Video endpoints: each method builds an xUtils RequestParams for
 * AppConfig.BASE_URL followed by "Video/" and an endpoint name, fills headers and body fields from
 * the bean arguments, and hands the request to HttpClientApi together with the response class it
 * expects. An anonymous HttpListener relays the outcome: onFailure goes to the caller's OperFailed
 * with the error string, onSuccess goes to OperSuccess with the result object, and the start,
 * finish and cancel hooks only call their superclass. No fields are kept between calls, so the
 * methods may be called in any order. Every method returns void, so results reach the caller only
 * through its callback.
 */
package com.ralnoro.imlz_ishow.model.Impl;

import android.text.TextUtils;

import com.ralnoro.imlz_ishow.bean.Result;
import com.ralnoro.imlz_ishow.bean.ThemeBean;
import com.ralnoro.imlz_ishow.bean.ThemeCatBean;
import com.ralnoro.imlz_ishow.bean.ThemeCatBeanGroup;
import com.ralnoro.imlz_ishow.bean.Topics;
import com.ralnoro.imlz_ishow.bean.UserBean;
import com.ralnoro.imlz_ishow.bean.UserBeanGroup;
import com.ralnoro.imlz_ishow.bean.ZanVideoBean;
import com.ralnoro.imlz_ishow.bean.ZanVideoBeanGroup;
import com.ralnoro.imlz_ishow.config.AppConfig;
import com.ralnoro.imlz_ishow.http.HttpClientApi;
import com.ralnoro.imlz_ishow.http.HttpListener;
import com.ralnoro.imlz_ishow.model.ICommonCallBack;
import com.ralnoro.imlz_ishow.model.IVideoOper;

import java.io.File;

import org.xutils.http.RequestParams;

/**
 * Holds no fields, so a single instance can serve any number of requests at once without shared
 * state.
 */
public class IVideoOperImp implements IVideoOper {
    /***********************************************************************************************
     * 点赞视频
     **********************************************************************************************/
    @Override
    public void zanVideo(final UserBean user, ZanVideoBean video, final ICommonCallBack callBack) {
        // The endpoint path is appended to AppConfig.BASE_URL with no separator of its own, so the
        // base must end with one; a base ending in "/api/" gives ".../api/Video/zanVideo".
        RequestParams params = new RequestParams(AppConfig.BASE_URL + "Video/zanVideo");
        // The token header is added unconditionally because liking needs a signed-in user; a null
        // user throws NullPointerException here, before any request exists and without reaching
        // the callback.
        params.addHeader("token", user.user_token);
        params.addBodyParameter("video_id", video.video_id);

        // Result is named as the expected response type; whatever object HttpClientApi hands to
        // onSuccess is passed to the caller as is.
        HttpClientApi.post(params, Result.class, new HttpListener() {
            @Override
            protected void onCancelled() {
                // Cancellation is not reported to callBack, so a caller waiting for OperSuccess or
                // OperFailed hears neither if this request is cancelled.
                super.onCancelled();
            }

            @Override
            protected void onFailure(String error) {
                super.onFailure(error);
                // The error text is forwarded unchanged, with no wrapping and no retry.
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
            protected void onSuccess(Object result) {
                super.onSuccess(result);
                callBack.OperSuccess(result);
            }
        });
    }

    /***********************************************************************************************
     * 获取点赞的用户列表
     **********************************************************************************************/
    @Override
    public void getZanUsers(ThemeCatBean pageParam, ZanVideoBean video, final ICommonCallBack callBack) {
        // No token header is sent, so the list of users who liked a video is requested without
        // identifying the viewer.
        RequestParams params = new RequestParams(AppConfig.BASE_URL + "Video/getZanUsers");
        // Paging comes from the pg field of the ThemeCatBean; the list methods share this bean
        // type for page, keyword and category, and each reads only the fields its endpoint needs.
        params.addBodyParameter("page", pageParam.pg);
        params.addBodyParameter("video_id", video.video_id);

        // UserBeanGroup is requested because the endpoint answers with the group of users who
        // liked the video.
        HttpClientApi.post(params, UserBeanGroup.class, new HttpListener() {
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
            protected void onSuccess(Object result) {
                super.onSuccess(result);
                callBack.OperSuccess(result);
            }
        });
    }

    /***********************************************************************************************
     * 获取视频分类列表
     **********************************************************************************************/
    @Override
    public void getVideoCats(final ICommonCallBack callBack) {
        // The request carries no headers and no body fields.
        RequestParams params = new RequestParams(AppConfig.BASE_URL + "Video/getVideoCats");
        // Categories are requested as a ThemeCatBeanGroup, and that object goes straight to
        // OperSuccess.
        HttpClientApi.post(params, ThemeCatBeanGroup.class, new HttpListener() {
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
            protected void onSuccess(Object result) {
                super.onSuccess(result);
                callBack.OperSuccess(result);
            }
        });
    }

    /***********************************************************************************************
     * 获取视频详情
     **********************************************************************************************/
    @Override
    public void getVideoInfo(ZanVideoBean video, final ICommonCallBack callBack) {
        RequestParams params = new RequestParams(AppConfig.BASE_URL + "Video/getVideoInfo");
        // Only video_id is read from the bean; any other fields it holds are ignored for this
        // lookup.
        params.addBodyParameter("video_id", video.video_id);

        // The response type is ZanVideoBean, the same type the caller passed in, so the returned
        // object can take the place of the request bean.
        HttpClientApi.post(params, ZanVideoBean.class, new HttpListener() {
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
            protected void onSuccess(Object result) {
                super.onSuccess(result);
                callBack.OperSuccess(result);
            }
        });
    }

    /***********************************************************************************************
     * 发布视频
     **********************************************************************************************/
    @Override
	public void publishVideo(final UserBean user, ThemeBean theme, Topics topics, ZanVideoBean video, final ICommonLoadingCallBack callBack) {
        RequestParams params = new RequestParams(AppConfig.BASE_URL + "Video/publishVideo");
        // Publishing needs a signed-in user, so the token header is always added and a null user
        // throws NullPointerException before any upload starts.
        params.addHeader("token", user.user_token);

        params.addBodyParameter("theme_id", theme.theme_id);
        // topic_ids is sent in its toString() form, so the server receives whatever text that type
        // produces; a null topic_ids throws here.
        params.addBodyParameter("topic_ids", topics.topic_ids.toString());

        // Plain text fields that describe the video go in the same multipart body as the file
        // parts below.
        params.addBodyParameter("video_cat_id", video.video_cat_id);
        params.addBodyParameter("video_name", video.video_name);
        params.addBodyParameter("video_time", video.video_time);
        params.addBodyParameter("video_url", video.video_url);
        
        // Multipart encoding is switched on so that the File parameters below can travel as file
        // parts in the same request as the text fields.
        params.setMultipart(true);

        // file_video is a local path; new File does not check that it exists, so a missing file
        // shows up only when the upload runs. The null content type leaves the MIME type to
        // xUtils.
        params.addBodyParameter("file_video", new File(video.file_video), null);
        // share_image goes as a text field, while file_share uploads the share image file itself.
        params.addBodyParameter("share_image", video.share_image);
        params.addBodyParameter("file_share", new File(video.file_share), null);

        // postWithProgress is used here instead of post so that upload progress reaches onLoading;
        // ZanVideoBean is the expected answer, describing the published video.
        HttpClientApi.postWithProgress(params, ZanVideoBean.class, new HttpListener() {
            @Override
            protected void onStart() {
                super.onStart();
            }

            @Override
            protected void onSuccess(Object result) {
                super.onSuccess(result);
                callBack.OperSuccess(result);
            }

            @Override
            protected void onFailure(String error) {
                super.onFailure(error);
                callBack.OperFailed(error);
            }

            @Override
            protected void onLoading(long total, long current, boolean isDownloading) {
                // Only total and current are passed on, and the isDownloading flag is dropped;
                // with total 10000000 and current 5000000 the caller receives onLoading(10000000,
                // 5000000), meaning half done.
                super.onLoading(total, current, isDownloading);
                callBack.onLoading(total, current);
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

    /***********************************************************************************************
     * 搜索视频
     **********************************************************************************************/
    @Override
    public void search(ThemeCatBean pageParam, final ICommonCallBack callBack) {
        // Search is requested without a token, so results do not depend on who is signed in.
        RequestParams params = new RequestParams(AppConfig.BASE_URL + "Video/search");
        params.addBodyParameter("page", pageParam.pg);
        // The keyword comes from the same page bean as the page number, so one ThemeCatBean
        // carries both the query and its position in the results.
        params.addBodyParameter("keyword", pageParam.keyword);

        // Results come as a ZanVideoBeanGroup, the same list type that getVideoList and the user
        // list methods use.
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
            protected void onSuccess(Object result) {
                super.onSuccess(result);
                callBack.OperSuccess(result);
            }
        });
    }

    /***********************************************************************************************
     * 获取分类下的视频列表
     **********************************************************************************************/
    @Override
    public void getVideoList(ThemeCatBean pageParam, final ICommonCallBack callBack) {
        RequestParams params = new RequestParams(AppConfig.BASE_URL + "Video/getVideoList");
        params.addBodyParameter("page", pageParam.pg);
        // cat_id picks the category, and pg picks which page of it is returned.
        params.addBodyParameter("cat_id", pageParam.cat_id);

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
            protected void onSuccess(Object result) {
                super.onSuccess(result);
                callBack.OperSuccess(result);
            }
        });
    }

    /***********************************************************************************************
     * 增加视频观看次数
     **********************************************************************************************/
    @Override
    public void upVideoPlayCount(ZanVideoBean video, final ICommonCallBack callBack) {
        RequestParams params = new RequestParams(AppConfig.BASE_URL + "Video/upVideoPlayCount");
        // Only video_id is sent and no token, so a view is counted without any user attached.
        params.addBodyParameter("video_id", video.video_id);

        // Result is the expected response type; the caller gets only success or failure and no
        // updated count.
        HttpClientApi.post(params, Result.class, new HttpListener() {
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
            protected void onSuccess(Object result) {
                super.onSuccess(result);
                callBack.OperSuccess(result);
            }
        });
    }

    /***********************************************************************************************
     * 删除视频
     **********************************************************************************************/
    @Override
    public void delVideo(UserBean user, ZanVideoBean video, final ICommonCallBack callBack) {
        RequestParams params = new RequestParams(AppConfig.BASE_URL + "Video/delVideo");
        // Deletion always sends the token, so a null user throws NullPointerException before the
        // request is built.
        params.addHeader("token", user.user_token);
        params.addBodyParameter("video_id", video.video_id);

        HttpClientApi.post(params, Result.class, new HttpListener() {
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
            protected void onSuccess(Object result) {
                super.onSuccess(result);
                callBack.OperSuccess(result);
            }
        });
    }

    /***********************************************************************************************
     * 获取用户视频分享列表
     **********************************************************************************************/
    @Override
    public void getUserShares(UserBean user, final ICommonCallBack callBack) {
        RequestParams params = new RequestParams(AppConfig.BASE_URL + "Video/getUserShares");
        // TextUtils.isEmpty is true for both null and "", so a visitor with no token still gets
        // the request, only without the header; user_id alone names whose shares to list.
        if (!TextUtils.isEmpty(user.user_token)) {
            params.addHeader("token", user.user_token);
        }
        // user_id comes from the same UserBean that supplies the token, so the bean names whose
        // shares are listed as well as who is asking.
        params.addBodyParameter("user_id", user.user_id);

        // The shares come back as a ZanVideoBeanGroup.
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
            protected void onSuccess(Object result) {
                super.onSuccess(result);
                callBack.OperSuccess(result);
            }
        });
    }

    /***********************************************************************************************
     * 获取用户上传的视频列表
     **********************************************************************************************/
    @Override
    public void getUserVideos(UserBean user, ThemeCatBean pageParam, final ICommonCallBack callBack) {
        RequestParams params = new RequestParams(AppConfig.BASE_URL + "Video/getUserVideos");
        // The same optional-token rule as getUserShares applies: the header is added only when a
        // token is present, so uploads can be listed for a visitor who is not signed in.
        if (!TextUtils.isEmpty(user.user_token)) {
            params.addHeader("token", user.user_token);
        }
        params.addBodyParameter("user_id", user.user_id);
        // Unlike getUserShares, this list is paged, taking pg from the separate page bean.
        params.addBodyParameter("page", pageParam.pg);

        // The uploaded videos come back as a ZanVideoBeanGroup, the same list type as the other
        // video lists.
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
            protected void onSuccess(Object result) {
                super.onSuccess(result);
                callBack.OperSuccess(result);
            }
        });
    }
}
