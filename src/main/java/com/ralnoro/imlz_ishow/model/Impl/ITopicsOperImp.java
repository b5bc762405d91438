/*
 * Sends topic requests to the server under Topic/ paths and returns each reply through
 * ICommonCallBack. Every method builds a new RequestParams, copies fields from ThemeCatBean,
 * Topics, ZanVideoBean or UserBean into body parameters or a token header, and posts it with
 * HttpClientApi.post and an anonymous HttpListener. Only onSuccess and onFailure are forwarded;
 * onStart, onFinish and onCancelled only call the HttpListener defaults, so a cancelled call never
 * reaches the caller. The class has no state, and each method returns before the reply arrives.
 */
package com.ralnoro.imlz_ishow.model.Impl;

import android.text.TextUtils;

import com.ralnoro.imlz_ishow.bean.Result;
import com.ralnoro.imlz_ishow.bean.ThemeCatBean;
import com.ralnoro.imlz_ishow.bean.ThemeCatBeanGroup;
import com.ralnoro.imlz_ishow.bean.Topics;
import com.ralnoro.imlz_ishow.bean.TopicsGroup;
import com.ralnoro.imlz_ishow.bean.UserBean;
import com.ralnoro.imlz_ishow.bean.ZanVideoBean;
import com.ralnoro.imlz_ishow.bean.ZanVideoBeanGroup;
import com.ralnoro.imlz_ishow.config.AppConfig;
import com.ralnoro.imlz_ishow.http.HttpClientApi;
import com.ralnoro.imlz_ishow.http.HttpListener;
import com.ralnoro.imlz_ishow.model.ICommonCallBack;
import com.ralnoro.imlz_ishow.model.ITopicsOper;

import java.io.File;

import org.xutils.http.RequestParams;

public class ITopicsOperImp implements ITopicsOper {

    /**
     * Fetches the topic categories with ThemeCatBeanGroup as the response type, the same group
     * type used for share and theme categories.
     */
    @Override
    public void getTopicCats(final ICommonCallBack callBack) {
        RequestParams params = new RequestParams(AppConfig.BASE_URL + "Topic/getTopicCats");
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

            // The delivered object goes on uncast, and OperSuccess receives it as a plain Object.
            @Override
            protected void onSuccess(Object object) {
                super.onSuccess(object);
                callBack.OperSuccess(object);
            }
        });
    }

    /**
     * Pages through the topics of a category by sending pg as page plus cat_id, with TopicsGroup
     * as the response type.
     */
    @Override
    public void getTopics(ThemeCatBean themeCatBean, final ICommonCallBack callBack) {
        RequestParams params = new RequestParams(AppConfig.BASE_URL + "Topic/getTopics");

        params.addBodyParameter("page", themeCatBean.pg);
        params.addBodyParameter("cat_id", themeCatBean.cat_id);
        HttpClientApi.post(params, TopicsGroup.class, new HttpListener() {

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
     * Fetches one topic by topic_id with Topics as the response type; no other Topics fields are
     * sent.
     */
    @Override
    public void getTopicInfo(Topics topics, final ICommonCallBack callBack) {
        RequestParams params = new RequestParams(AppConfig.BASE_URL + "Topic/getTopicInfo");
        params.addBodyParameter("topic_id", topics.topic_id);
        HttpClientApi.post(params, Topics.class, new HttpListener() {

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
     * Pages through the videos of one topic: the page number comes from ThemeCatBean.pg and the
     * topic from Topics.topic_id, so both beans must be non-null. For example, pg 1 with topic_id
     * 7 asks for page 1 of topic 7.
     */
    @Override
    public void getTopicVideos(ThemeCatBean themeCatBean, Topics topics, final ICommonCallBack callBack) {

        RequestParams params = new RequestParams(AppConfig.BASE_URL + "Topic/getTopicVideos");
        params.addBodyParameter("page", themeCatBean.pg);
        params.addBodyParameter("topic_id", topics.topic_id);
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
     * Requests ZanVideoBeanGroup for one share_id under the user's token. share_id is always sent,
     * and topic_id only when it is set.
     */
    @Override
    public void getTopicVideosInfo(UserBean userBean, ZanVideoBean zanVideoBean, Topics topics, final ICommonCallBack callBack) {
        RequestParams params = new RequestParams(AppConfig.BASE_URL + "Topic/getTopicVideosInfo");
        params.addHeader("token", userBean.user_token);
        params.addBodyParameter("share_id", zanVideoBean.share_id);
        // isEmpty treats null and "" alike, so a Topics with no topic_id sends just share_id; for
        // example, topic_id "" gives one body parameter and "7" gives two.
        if (!TextUtils.isEmpty(topics.topic_id)) {
            params.addBodyParameter("topic_id", topics.topic_id);
        }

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
     * Keyword search over topics, paged by pg, with TopicsGroup as the response type like
     * getTopics.
     */
    @Override
    public void search(ThemeCatBean themeCatBean, final ICommonCallBack callBack) {
        RequestParams params = new RequestParams(AppConfig.BASE_URL + "Topic/search");
        params.addBodyParameter("page", themeCatBean.pg);
        params.addBodyParameter("keyword", themeCatBean.keyword);

        HttpClientApi.post(params, TopicsGroup.class, new HttpListener() {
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
     * Creates a topic as a multipart form under the user's token. It sends the category, name,
     * image text and brief as text fields, plus the local file at file_topic.
     */
    @Override
    public void createTopic(UserBean userBean, Topics topics, final ICommonCallBack callBack) {
        RequestParams params = new RequestParams(AppConfig.BASE_URL + "Topic/createTopic");
        params.addHeader("token", userBean.user_token);
        params.addBodyParameter("topic_cat_id", topics.topic_cat_id);
        params.addBodyParameter("topic_name", topics.topic_name);
        params.addBodyParameter("topic_image", topics.topic_image);
        // Multipart is enabled before the File part so the body can carry it, and topic_brief,
        // added after the file, still goes into the same multipart body.
        params.setMultipart(true);
        // file_topic is not checked, so it must be non-null: new File(null) throws
        // NullPointerException, and the request is then never posted.
        params.addBodyParameter("file_topic", new File(topics.file_topic), null);
        params.addBodyParameter("topic_brief", topics.topic_brief);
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
     * Posts video_id and topic_id to the play-count path with no token header, and passes Result
     * as the reply type.
     */
    @Override
    public void upTopicPlayCount(ZanVideoBean zanVideoBean, Topics topics, final ICommonCallBack callBack) {
        RequestParams params = new RequestParams(AppConfig.BASE_URL + "Topic/upTopicPlayCount");
        params.addBodyParameter("video_id", zanVideoBean.video_id);
        params.addBodyParameter("topic_id", topics.topic_id);

        // Failures go to OperFailed as in every other call, and the callback is the caller's only
        // signal of the outcome.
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
            protected void onSuccess(Object object) {
                super.onSuccess(object);
                callBack.OperSuccess(object);
            }
        });
    }
}
