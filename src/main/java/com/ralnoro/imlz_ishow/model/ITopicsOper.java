package com.ralnoro.imlz_ishow.model;

import com.ralnoro.imlz_ishow.bean.ThemeCatBean;
import com.ralnoro.imlz_ishow.bean.Topics;
import com.ralnoro.imlz_ishow.bean.UserBean;
import com.ralnoro.imlz_ishow.bean.ZanVideoBean;

/**
 * Topic operations. Each one answers through the callback given as its last argument.
 */
public interface ITopicsOper {
    /**
     * 获取话题视频列表
     *
     * @param bean
     * @param commonCallBack
     */
    void getTopicVideos(ThemeCatBean bean, Topics topics, ICommonCallBack commonCallBack);

    /**
     * 获取话题列表
     *
     * @param themeCatBean
     * @param commonCallBack
     */
    void getTopics(ThemeCatBean themeCatBean, ICommonCallBack commonCallBack);

    /**
     * 获取话题视频详细信息
     *
     * @param topics 视频话题列表
     * @param callBack
     */
    void getTopicInfo(Topics topics, ICommonCallBack callBack);

    /**
     * 获取话题分类
     *
     * @param callBack
     */
    void getTopicCats(ICommonCallBack callBack);

    /**
     * 搜索视频话题
     *
     * @param themeCatBean 分类信息
     * @param callBack
     */
    void search(ThemeCatBean themeCatBean, ICommonCallBack callBack);

    /**
     * 增加视频播放数
     *
     * @param zanVideoBean
     * @param callBack
     */
    void upTopicPlayCount(ZanVideoBean zanVideoBean, Topics topics, ICommonCallBack callBack);

    /**
     * Creating a topic takes the acting user along with the topic details.
     */
    void createTopic(UserBean userBean, Topics topics, ICommonCallBack commonCallBack);

    /**
     * Needs the user, the video and the topic together.
     */
    void getTopicVideosInfo(UserBean userBean, ZanVideoBean zanVideoBean, Topics topics, ICommonCallBack commonCallBack);

}
