/*
 * Implements the comment operations as POST requests to Comment/ endpoints under
 * AppConfig.BASE_URL. Each request is built with RequestParams and sent through HttpClientApi.post
 * with an anonymous HttpListener. getCommentAtMe, getCommentMy and addComment send the user's
 * token as a header, while getComments sends only a page and a share id with no token. Every
 * listener passes onFailure's message to OperFailed and onSuccess's object to OperSuccess. The
 * start, finish and cancel overrides only call super and never notify the caller.
 */
package com.ralnoro.imlz_ishow.model.Impl;

import com.ralnoro.imlz_ishow.bean.CommentBean;
import com.ralnoro.imlz_ishow.bean.CommentBeanGroup;
import com.ralnoro.imlz_ishow.bean.Result;
import com.ralnoro.imlz_ishow.bean.ThemeCatBean;
import com.ralnoro.imlz_ishow.bean.UserBean;
import com.ralnoro.imlz_ishow.config.AppConfig;
import com.ralnoro.imlz_ishow.http.HttpClientApi;
import com.ralnoro.imlz_ishow.http.HttpListener;
import com.ralnoro.imlz_ishow.model.ICommentOper;
import com.ralnoro.imlz_ishow.model.ICommonCallBack;

import org.xutils.http.RequestParams;

public class ICommentOperImp implements ICommentOper {
    @Override
    public void getCommentAtMe(UserBean userBean, ThemeCatBean themeCatBean,
                               final ICommonCallBack callBack) {

        RequestParams params = new RequestParams(AppConfig.BASE_URL + "Comment/atMe");
        // The token header is added with no null or empty check, so a null userBean throws
        // NullPointerException here.
        params.addHeader("token", userBean.user_token);
        // The page number is taken from themeCatBean.pg, so the caller pages through results by
        // changing that field between calls.
        params.addBodyParameter("page", themeCatBean.pg);

        // CommentBeanGroup.class is passed with the request, the same class that getCommentMy and
        // getComments pass.
        HttpClientApi.post(params, CommentBeanGroup.class, new HttpListener() {
            @Override
            protected void onCancelled() {
                super.onCancelled();
            }

            @Override
            protected void onFailure(String str) {
                super.onFailure(str);
                // The failure text reaches the caller unchanged, and nothing here retries the
                // request.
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

    /**
     * Built the same way as getCommentAtMe, differing only in the Comment/commentMy endpoint.
     */
    @Override
    public void getCommentMy(UserBean userBean, ThemeCatBean themeCatBean,
                             final ICommonCallBack callBack) {

        RequestParams params = new RequestParams(AppConfig.BASE_URL + "Comment/commentMy");
        params.addHeader("token", userBean.user_token);
        params.addBodyParameter("page", themeCatBean.pg);

        HttpClientApi.post(params, CommentBeanGroup.class, new HttpListener() {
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

    @Override
    public void addComment(CommentBean commentBean, UserBean userBean,
                           final ICommonCallBack callBack) {

        RequestParams params = new RequestParams(AppConfig.BASE_URL + "Comment/addComment");
        params.addHeader("token", userBean.user_token);
        // The bean's share_id is sent under the key comment_share_id, while getComments sends the
        // same field under share_id.
        params.addBodyParameter("comment_share_id", commentBean.share_id);
        params.addBodyParameter("comment_content", commentBean.comment_content);
        // comment_reply is added without a null or empty check, unlike the optional fields in
        // IOpinionOperImp.
        params.addBodyParameter("comment_reply", commentBean.comment_reply);

        // Passes Result.class rather than the CommentBeanGroup.class used by the list queries, so
        // OperSuccess receives whatever post yields for that type.
        HttpClientApi.post(params, Result.class, new HttpListener() {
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

    @Override
    public void getComments(String curPage, CommentBean commentBean,
                            final ICommonCallBack commonCallBack) {
        // Paging comes from the curPage string rather than a ThemeCatBean, and no user bean or
        // token is involved, so this query needs only the comment bean's share_id.
        RequestParams params = new RequestParams(AppConfig.BASE_URL + "Comment/getComments");
        params.addBodyParameter("page",curPage);
        params.addBodyParameter("share_id",commentBean.share_id);

        HttpClientApi.post(params, CommentBeanGroup.class, new HttpListener() {
            @Override
            protected void onCancelled() {
                super.onCancelled();
            }

            @Override
            protected void onFailure(String str) {
                super.onFailure(str);
                // This method uses the commonCallBack parameter name, but it is forwarded in the
                // same way as in the other methods.
                commonCallBack.OperFailed(str);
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
                commonCallBack.OperSuccess(obj);
            }
        });
    }
}
