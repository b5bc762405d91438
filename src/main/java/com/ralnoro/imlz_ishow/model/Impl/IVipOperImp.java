/*
 * Wraps each user-account endpoint of the remote API as one asynchronous call that reports back
 * through an ICommonCallBack. Every method builds a fresh xUtils RequestParams on
 * AppConfig.BASE_URL plus a "User/..." path, copies the fields it needs from the passed beans into
 * headers or body parameters, and hands the request to HttpClientApi.post with the class wanted
 * for that endpoint's reply. The anonymous HttpListener in each method forwards onSuccess to
 * OperSuccess and onFailure to OperFailed. Its other hooks only defer to the base class. No state
 * is shared between calls, so they can be made in any order.
 */
package com.ralnoro.imlz_ishow.model.Impl;

import android.text.TextUtils;

import com.ralnoro.imlz_ishow.bean.Result;
import com.ralnoro.imlz_ishow.bean.ThemeCatBean;
import com.ralnoro.imlz_ishow.bean.UserBean;
import com.ralnoro.imlz_ishow.bean.UserBeanGroup;
import com.ralnoro.imlz_ishow.bean.ZanVideoBean;
import com.ralnoro.imlz_ishow.bean.ZanVideoBeanGroup;
import com.ralnoro.imlz_ishow.config.AppConfig;
import com.ralnoro.imlz_ishow.http.HttpClientApi;
import com.ralnoro.imlz_ishow.http.HttpListener;
import com.ralnoro.imlz_ishow.model.ICommonCallBack;
import com.ralnoro.imlz_ishow.model.IVipOper;

import java.io.File;

import org.xutils.http.RequestParams;

/**
 * Holds no fields, so one instance can serve many callers at once. Each call owns its own
 * RequestParams and listener, and nothing from one request carries over to the next.
 */
public class IVipOperImp implements IVipOper {

    /**
     * Asks the server to send a code to user_mobile. The code comes back later through reg or
     * forgetPassword in UserBean.code. The reply is requested as Result, and only the mobile
     * number is sent.
     */
    @Override
    public void sendCode(final UserBean userBean, final ICommonCallBack callBack) {
        // The path is appended with no separator added, so BASE_URL must end with whatever
        // separator the server expects. For example, a base ending in "/api/" gives
        // "/api/User/sendCode".
        RequestParams params = new RequestParams(AppConfig.BASE_URL + "User/sendCode");
        params.addBodyParameter("user_mobile", userBean.user_mobile);
        // The listener is an anonymous class, so callBack must be final (or effectively final) for
        // it to be captured. onStart, onFinish and onCancelled only call super, so a cancelled
        // request reaches neither OperSuccess nor OperFailed.
        HttpClientApi.post(params, Result.class, new HttpListener() {
            @Override
            protected void onStart() {
                super.onStart();
            }

            @Override
            protected void onSuccess(Object object) {
                super.onSuccess(object);
                // The reply object is passed on untyped. The caller must cast it to the class
                // given to post for this endpoint.
                callBack.OperSuccess(object);
            }

            @Override
            protected void onFailure(String ex) {
                super.onFailure(ex);
                // The failure text from HttpListener is passed through unchanged. No retry or
                // mapping is done here.
                callBack.OperFailed(ex);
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
     * Registers a new account from mobile, password, nick name, an optional avatar file and the
     * verification code. The code would come from an earlier sendCode. The reply is requested as
     * UserBean.
     */
    @Override
    public void reg(final UserBean userBean, final ICommonCallBack callBack) {
        RequestParams params = new RequestParams(AppConfig.BASE_URL + "User/reg");
        params.addBodyParameter("user_mobile", userBean.user_mobile);
        params.addBodyParameter("user_password", userBean.user_password);
        params.addBodyParameter("user_nick_name", userBean.user_nick_name);
        // Multipart encoding is switched on before any file part is added, because a File body
        // parameter needs a multipart request.
        params.setMultipart(true);
        // The avatar is only attached when user_image is a non-null, non-empty path. For example,
        // null or "" skips the file part, and the account is registered without an image.
        if(userBean.user_image!=null&&!userBean.user_image.equals(""))
        params.addBodyParameter("file", new File(userBean.user_image), null);
        // Sent last, after the optional file part; the parameter order within the body is
        // otherwise the same as in saveUser.
        params.addBodyParameter("code", userBean.code);
        HttpClientApi.post(params, UserBean.class, new HttpListener() {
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
            protected void onFailure(String ex) {
                super.onFailure(ex);
                callBack.OperFailed(ex);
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
     * Checks mobile and password against the server and asks for a UserBean reply. No token header
     * is added, since this call is made before the caller has one.
     */
    @Override
    public void login(final UserBean userBean, final ICommonCallBack callBack) {
        RequestParams params = new RequestParams(AppConfig.BASE_URL + "User/login");
        params.addBodyParameter("user_mobile", userBean.user_mobile);
        params.addBodyParameter("user_password", userBean.user_password);
        HttpClientApi.post(params, UserBean.class, new HttpListener() {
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
            protected void onFailure(String ex) {
                super.onFailure(ex);
                callBack.OperFailed(ex);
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
     * Resets the password for user_mobile to user_password, using the code from sendCode. userBean
     * is not final here, because it is only read while the params are built and never inside the
     * listener.
     */
    @Override
    public void forgetPassword(UserBean userBean, final ICommonCallBack callBack) {
        RequestParams params = new RequestParams(AppConfig.BASE_URL + "User/forgetPassword");
        params.addBodyParameter("user_mobile", userBean.user_mobile);
        params.addBodyParameter("user_password", userBean.user_password);
        params.addBodyParameter("code", userBean.code);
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
            protected void onFailure(String ex) {
                super.onFailure(ex);
                callBack.OperFailed(ex);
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
     * Fetches one page of the fans of user_id, requested as UserBeanGroup. The token header is
     * optional, so the list can also be requested without a signed-in user.
     */
    @Override
    public void getUserFans(UserBean userBean, ThemeCatBean tb, final ICommonCallBack callBack) {
        RequestParams params = new RequestParams(AppConfig.BASE_URL + "User/getUserFans");
        // TextUtils.isEmpty is true for both null and "". For example, a token of "" adds no
        // header at all rather than an empty one.
        if(!TextUtils.isEmpty(userBean.user_token)){
            params.addHeader("token", userBean.user_token);
        }
        // The page number comes from ThemeCatBean.pg. The caller advances it to load further
        // pages.
        params.addBodyParameter("page", tb.pg);
        params.addBodyParameter("user_id", userBean.user_id);
        HttpClientApi.post(params, UserBeanGroup.class, new HttpListener() {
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
            protected void onFailure(String ex) {
                super.onFailure(ex);
                callBack.OperFailed(ex);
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
     * Same request shape as getUserFans, against the follow list of user_id: optional token, then
     * page, then user_id, with a UserBeanGroup reply.
     */
    @Override
    public void getUserFollow(UserBean userBean, ThemeCatBean tb, final ICommonCallBack callBack) {
        RequestParams params = new RequestParams(AppConfig.BASE_URL + "User/getUserFollow");
        if(!TextUtils.isEmpty(userBean.user_token)){
            params.addHeader("token", userBean.user_token);
        }
        params.addBodyParameter("page", tb.pg);

        params.addBodyParameter("user_id", userBean.user_id);
        HttpClientApi.post(params, UserBeanGroup.class, new HttpListener() {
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
            protected void onFailure(String ex) {
                super.onFailure(ex);
                callBack.OperFailed(ex);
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
     * Follows the user in follow_id on behalf of the token's owner. Unlike the list calls, the
     * token header is added without an emptiness check, so a signed-in user is expected.
     */
    @Override
    public void followUser(UserBean userBean, final ICommonCallBack callBack) {
        RequestParams params = new RequestParams(AppConfig.BASE_URL + "User/followUser");
        params.addHeader("token",userBean.user_token);
        params.addBodyParameter("follow_id", userBean.follow_id);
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
            protected void onFailure(String ex) {
                super.onFailure(ex);
                callBack.OperFailed(ex);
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
     * Replaces the avatar with the file at user_image and asks for a Result reply. Precondition:
     * user_image must be non-null, because new File(null) throws NullPointerException before any
     * request is made.
     */
    @Override
    public void uploadAvatar(UserBean userBean, final ICommonCallBack callBack) {
        RequestParams params = new RequestParams(AppConfig.BASE_URL + "User/uploadAvatar");
        params.addHeader("token", userBean.user_token);
        // Multipart is set first so the file part that follows can be sent as a file upload.
        params.setMultipart(true);

        params.addBodyParameter("file", new File(userBean.user_image), null);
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
            protected void onFailure(String ex) {
                super.onFailure(ex);
                callBack.OperFailed(ex);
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
     * Loads the profile of user_id as a UserBean. The caller's token goes in the header
     * unconditionally, so a null token is passed straight to addHeader.
     */
    @Override
    public void getUserInfo(UserBean userBean, final ICommonCallBack callBack) {
        RequestParams params = new RequestParams(AppConfig.BASE_URL + "User/getUserInfo");
        params.addHeader("token", userBean.user_token);
        params.addBodyParameter("user_id",userBean.user_id);
        HttpClientApi.post(params, UserBean.class, new HttpListener() {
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
            protected void onFailure(String ex) {
                super.onFailure(ex);
                callBack.OperFailed(ex);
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
     * Lists one page of the shares of user_id as a ZanVideoBeanGroup. The token is optional, as in
     * getUserFans.
     */
    @Override
    public void getUserShare(UserBean userBean, ThemeCatBean tb, final ICommonCallBack callBack) {
        RequestParams params = new RequestParams(AppConfig.BASE_URL + "User/getUserShare");
        if(!TextUtils.isEmpty(userBean.user_token)){
            params.addHeader("token",userBean.user_token);
        }

        params.addBodyParameter("page", tb.pg);
        params.addBodyParameter("user_id", userBean.user_id);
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
            protected void onFailure(String ex) {
                super.onFailure(ex);
                callBack.OperFailed(ex);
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
     * Looks up a single share_id from zanVideoBean together with user_id from userBean. The token
     * header comes from userBean too, so both beans must be filled before the call.
     */
    @Override
    public void getUserSharesInfo(UserBean userBean, ZanVideoBean zanVideoBean, final ICommonCallBack callBack) {
        RequestParams params = new RequestParams(AppConfig.BASE_URL + "User/getUserSharesInfo");
        params.addHeader("token", userBean.user_token);

        params.addBodyParameter("user_id",userBean.user_id);
        params.addBodyParameter("share_id",zanVideoBean.share_id);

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
            protected void onFailure(String ex) {
                super.onFailure(ex);
                callBack.OperFailed(ex);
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
     * Requests one page of ZanVideoBeanGroup. The only body parameter is the page from tb.pg; the
     * user is identified only through the token header.
     */
    @Override
    public void getUserZanVideos(UserBean userBean, ThemeCatBean tb, final ICommonCallBack callBack) {
        RequestParams params = new RequestParams(AppConfig.BASE_URL + "User/getUserZanVideos");
        params.addHeader("token",userBean.user_token);

        params.addBodyParameter("page", tb.pg);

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
            protected void onFailure(String ex) {
                super.onFailure(ex);
                callBack.OperFailed(ex);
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
     * Fetches details for the share_id in zanVideoBean. The user is known only from the token
     * header, and no user_id is sent.
     */
    @Override
    public void getUserZanVideosInfo(UserBean userBean, ZanVideoBean zanVideoBean, final ICommonCallBack callBack) {
        RequestParams params = new RequestParams(AppConfig.BASE_URL + "User/getUserZanVideosInfo");
        params.addHeader("token",userBean.user_token);

        params.addBodyParameter("share_id",zanVideoBean.share_id);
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
            protected void onFailure(String ex) {
                super.onFailure(ex);
                callBack.OperFailed(ex);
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
     * Asks for statistics of user_id as a UserBean. The page is fixed at "1", so tb is not needed
     * and later pages cannot be requested through this method.
     */
    @Override
    public void getUserStatistics(UserBean userBean, final ICommonCallBack callBack) {
        RequestParams params = new RequestParams(AppConfig.BASE_URL + "User/getUserStatistics");
        params.addHeader("token", userBean.user_token);
        params.addBodyParameter("page", "1");
        params.addBodyParameter("user_id",userBean.user_id);
        HttpClientApi.post(params, UserBean.class, new HttpListener() {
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
            protected void onFailure(String ex) {
                super.onFailure(ex);
                callBack.OperFailed(ex);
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
     * Searches users by tb.keyword, one page at a time via tb.pg, with a UserBeanGroup reply. No
     * token header is set, so the search does not depend on a signed-in user.
     */
    @Override
    public void search(ThemeCatBean tb, final ICommonCallBack callBack) {
        RequestParams params = new RequestParams(AppConfig.BASE_URL + "User/search");
        params.addBodyParameter("page", tb.pg);
        params.addBodyParameter("keyword", tb.keyword);
        HttpClientApi.post(params, UserBeanGroup.class, new HttpListener() {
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
            protected void onFailure(String ex) {
                super.onFailure(ex);
                callBack.OperFailed(ex);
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
     * Updates the profile of the token's owner, sending only the fields that are filled in. An
     * optional new avatar is sent as a file part, and the reply is requested as Result.
     */
    @Override
    public void saveUser(UserBean userBean, final ICommonCallBack callBack) {
        RequestParams params = new RequestParams(AppConfig.BASE_URL + "User/saveUser");
        params.addHeader("token",userBean.user_token);
        // Nick name, gender and location are each omitted when null or "". For example, a bean
        // with only user_gender set sends gender and signature, but no nick name or location.
        if(!TextUtils.isEmpty(userBean.user_nick_name))
        params.addBodyParameter("user_nick_name",userBean.user_nick_name);
        if(!TextUtils.isEmpty(userBean.user_gender))
        params.addBodyParameter("user_gender",userBean.user_gender);
        if(!TextUtils.isEmpty(userBean.user_location))
        params.addBodyParameter("user_location",userBean.user_location);
        // Signature is the one field sent even when empty, as "". An empty value therefore reaches
        // the server instead of being left out like the three fields above.
        if(!TextUtils.isEmpty(userBean.user_signature))
            params.addBodyParameter("user_signature",userBean.user_signature);
        else
            params.addBodyParameter("user_signature","");
        // Multipart must be on before the optional file part below. Setting it after the text
        // fields does not change how those fields are sent.
        params.setMultipart(true);

        // Same guard as in reg: a null or "" path leaves the current avatar out of the request.
        if(userBean.user_image!=null&&!userBean.user_image.equals(""))
        params.addBodyParameter("file", new File(userBean.user_image), null);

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
            protected void onFailure(String ex) {
                super.onFailure(ex);
                callBack.OperFailed(ex);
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
     * Mirror of followUser on the cancelFollowUser path. It sends the token header and follow_id
     * and asks for a Result reply.
     */
    @Override
    public void cancelFollowUser(UserBean userBean, final ICommonCallBack callBack) {
        RequestParams params = new RequestParams(AppConfig.BASE_URL + "User/cancelFollowUser");
        params.addHeader("token",userBean.user_token);
        params.addBodyParameter("follow_id",userBean.follow_id);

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
            protected void onFailure(String ex) {
                super.onFailure(ex);
                callBack.OperFailed(ex);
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
     * Sends share_ids from the bean as one body parameter and asks for a ZanVideoBeanGroup reply.
     * Whatever separator joins several ids is up to the caller that fills share_ids.
     */
    @Override
    public void playHistory(UserBean userBean, final ICommonCallBack callBack) {
        RequestParams params = new RequestParams(AppConfig.BASE_URL + "User/playHistory");
        params.addHeader("token",userBean.user_token);
        params.addBodyParameter("share_ids",userBean.share_ids);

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
            protected void onFailure(String ex) {
                super.onFailure(ex);
                callBack.OperFailed(ex);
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
     * Signs in through an outside platform account, using openid, platform and data from the
     * bean's s-prefixed fields. The reply is requested as UserBean, and no token header is sent.
     */
    @Override
    public void connect(final UserBean userBean, final ICommonCallBack callBack) {
        RequestParams params = new RequestParams(AppConfig.BASE_URL + "User/connect");
        params.addBodyParameter("openid",userBean.sOpenid);
        // access_token is left out when null or "", so a platform that supplies no access token
        // still gets a valid request. openid, platform and data are added whatever their value.
        if(!TextUtils.isEmpty(userBean.sAccess_token))
        params.addBodyParameter("access_token",userBean.sAccess_token);
        params.addBodyParameter("platform",userBean.sPlatform);
        params.addBodyParameter("data",userBean.sData);

        HttpClientApi.post(params, UserBean.class, new HttpListener() {
            @Override
            protected void onStart() {
                super.onStart();
            }

            @Override
            protected void onSuccess(Object object) {
                super.onSuccess(object);
                // As in every other method here, the UserBean reply reaches the caller only as an
                // Object, to be cast by the receiver.
                callBack.OperSuccess(object);
            }

            @Override
            protected void onFailure(String ex) {
                super.onFailure(ex);
                callBack.OperFailed(ex);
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
