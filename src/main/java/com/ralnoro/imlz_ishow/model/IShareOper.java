package com.ralnoro.imlz_ishow.model;

import com.ralnoro.imlz_ishow.bean.ThemeCatBean;
import com.ralnoro.imlz_ishow.bean.UserBean;
import com.ralnoro.imlz_ishow.bean.ZanVideoBean;

/**
 * Every call returns nothing and answers through ICommonCallBack. In the shown implementations,
 * ThemeCatBean carries fields such as pg (page) and cat_id (category).
 */
public interface IShareOper {
    /**
     * 获取分享视频
     *
     * @param bean    主题分类信息
     * @param commonCallBack
     */
    void getShareVideos(ThemeCatBean bean, ICommonCallBack commonCallBack);

    /**
     * 获取分享视频详细信息
     *
     * @param userBean        用户信息
     * @param zanVideoBean    视频点赞信息
     * @param commonCallBack
     */
    void getShareVideoInfo(UserBean userBean, ZanVideoBean zanVideoBean, ICommonCallBack commonCallBack);


    /**
     * 查询视频
     *
     * @param bean    主题分类信息
     * @param commonCallBack
     */
    void search(ThemeCatBean bean, ICommonCallBack commonCallBack);

    /**
     * 视频搜索，支持主题、话题和精选视频
     *
     * @param userBean        用户信息
     * @param bean            主题分类信息
     * @param zanVideoBean    视频点赞信息
     * @param commonCallBack
     */
    void searchInfo(UserBean userBean, ThemeCatBean bean, ZanVideoBean zanVideoBean, ICommonCallBack commonCallBack);

    /**
     * 获取热搜
     *
     * @param commonCallBack
     */
    void topSearches(ICommonCallBack commonCallBack);

    /**
     * 获取推荐分类
     *
     * @param commonCallBack
     */
    void getShareCats(ICommonCallBack commonCallBack);

    /**
     * 获取分享视频
     *
     * @param userBean        用户信息
     * @param zanVideoBean    视频点赞信息
     * @param commonCallBack
     */
    void getShareVideosInfo(UserBean userBean, ZanVideoBean zanVideoBean, ThemeCatBean catBean, ICommonCallBack commonCallBack);

    /**
     * 分享视频
     *
     * @param userBean        用户信息
     * @param bean            主题分类信息
     * @param zanVideoBean    视频点赞信息
     * @param commonCallBack
     */
    void shareVideo(UserBean userBean, ThemeCatBean bean, ZanVideoBean zanVideoBean, ICommonCallBack commonCallBack);

    /**
     * 删除分享视频
     *
     * @param userBean        用户信息
     * @param zanVideoBean    视频点赞信息
     * @param commonCallBack
     */
    void delShareVideo(UserBean userBean, ZanVideoBean zanVideoBean, ICommonCallBack commonCallBack);
}
