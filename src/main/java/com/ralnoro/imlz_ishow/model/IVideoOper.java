/*
 * Declares the video operations, covering lists, details, categories, publishing, likes, play
 * counts, search and deletion. Each method takes request beans and reports its outcome through a
 * callback instead of returning a value. publishVideo alone takes ICommonLoadingCallBack, which
 * adds progress reporting to the success and failure methods.
 */
package com.ralnoro.imlz_ishow.model;

import com.ralnoro.imlz_ishow.bean.ThemeBean;
import com.ralnoro.imlz_ishow.bean.ThemeCatBean;
import com.ralnoro.imlz_ishow.bean.Topics;
import com.ralnoro.imlz_ishow.bean.UserBean;
import com.ralnoro.imlz_ishow.bean.ZanVideoBean;
import com.ralnoro.imlz_ishow.model.Impl.ICommonLoadingCallBack;

public interface IVideoOper {
    /**
     * 获取用户已分享的视频列表
     *
     * @param userBean    需包含用户token值
     * @param commonCallBack
     */
    void getUserShares(UserBean userBean, ICommonCallBack commonCallBack);

    /**
     * 获取视频详细信息
     *
     * @param zanVideoBean 	视频点赞信息
     * @param commonCallBack
     */
    void getVideoInfo(ZanVideoBean zanVideoBean, ICommonCallBack commonCallBack);

    /**
     * 获取视频点赞用户列表
     *
     * @param bean            主题分类信息
     * @param zanVideoBean    视频点赞信息
     * @param commonCallBack
     */
    void getZanUsers(ThemeCatBean bean, ZanVideoBean zanVideoBean, ICommonCallBack commonCallBack);

    /**
     * 获取视频列表
     *
     * @param bean            主题分类信息
     * @param commonCallBack
     */
    void getVideoList(ThemeCatBean bean,ICommonCallBack commonCallBack);

    /**
     * This is the only method here whose callback also has onLoading(total, current), so the
     * caller can show progress alongside the final outcome.
     */
    void publishVideo(UserBean bean, ThemeBean themeBean, Topics topics, ZanVideoBean shareBean, ICommonLoadingCallBack commonCallBack);

    void getVideoCats(ICommonCallBack commonCallBack);

    /**
     * Takes the acting user's bean along with the video bean, unlike upVideoPlayCount below.
     */
    void zanVideo(UserBean bean, ZanVideoBean zanVideoBean, ICommonCallBack commonCallBack);

    void upVideoPlayCount(ZanVideoBean zanVideoBean, ICommonCallBack commonCallBack);

    void search(ThemeCatBean themeCatBean, ICommonCallBack commonCallBack);

    void getUserVideos(UserBean userBean, ThemeCatBean bean, ICommonCallBack commonCallBack);

    /**
     * Deletion takes the user bean as well as the video bean being removed.
     */
    void delVideo(UserBean userBean, ZanVideoBean bean, ICommonCallBack commonCallBack);
}
