package com.ralnoro.imlz_ishow.model;

import com.ralnoro.imlz_ishow.bean.ThemeCatBean;
import com.ralnoro.imlz_ishow.bean.UserBean;
import com.ralnoro.imlz_ishow.bean.ZanVideoBean;

/**
 * User account operations. Every method answers through ICommonCallBack and returns nothing.
 */
public interface IVipOper {
    /**
     * 获取指定用户信息
     *
     * @param userBean    用户信息
     * @param commonCallBack
     */
    void getUserInfo(UserBean userBean, ICommonCallBack commonCallBack);

    /**
     * 获取指定用户分享列表
     *
     * @param userBean        用户信息
     * @param bean            主题分类信息
     * @param commonCallBack
     */
    void getUserShare(UserBean userBean, ThemeCatBean bean, ICommonCallBack commonCallBack);

    /**
     * 获取指定用户分享列表,包含视频点赞信息
     *
     * @param userBean        用户信息
     * @param zanVideoBean    视频点赞信息
     * @param commonCallBack
     */
    void getUserSharesInfo(UserBean userBean, ZanVideoBean zanVideoBean, ICommonCallBack commonCallBack);

    /**
     * 用户发送验证码
     *
     * @param userBean    用户信息
     * @param commonCallBack
     */
    void sendCode(UserBean userBean, ICommonCallBack commonCallBack);

    /**
     * 更换用户头像
     *
     * @param userBean    用户信息
     * @param commonCallBack
     */
    void uploadAvatar(UserBean userBean, ICommonCallBack commonCallBack);

    /**
     * 获取指定用户关注列表
     *
     * @param userBean        用户信息
     * @param bean            主题分类信息
     * @param commonCallBack
     */
    void getUserFollow(UserBean userBean, ThemeCatBean bean, ICommonCallBack commonCallBack);

    /**
     * 用户关注
     *
     * @param userBean    用户信息
     * @param commonCallBack
     */
    void followUser(UserBean userBean, ICommonCallBack commonCallBack);

    /**
     * 取消关注用户
     *
     * @param userBean    用户信息
     * @param commonCallBack
     */
    void cancelFollowUser(UserBean userBean, ICommonCallBack commonCallBack);

    /**
     * 获取用户点赞视频列表
     *
     * @param userBean        用户信息
     * @param zanVideoBean    视频点赞信息
     * @param commonCallBack
     */
    void getUserZanVideosInfo(UserBean userBean, ZanVideoBean zanVideoBean, ICommonCallBack commonCallBack);

    /**
     * 查询视频
     *
     * @param bean            主题分类信息
     * @param commonCallBack
     */
    void search(ThemeCatBean bean, ICommonCallBack commonCallBack);


    void getUserZanVideos(UserBean userBean, ThemeCatBean bean, ICommonCallBack commonCallBack);

    void getUserStatistics(UserBean userBean, ICommonCallBack commonCallBack);

    void playHistory(UserBean userBean, ICommonCallBack commonCallBack);

    void getUserFans(UserBean userBean, ThemeCatBean bean, ICommonCallBack commonCallBack);


    /**
     * The account actions below take all their input from the single UserBean.
     */
    void reg(UserBean userBean, ICommonCallBack commonCallBack);

    void forgetPassword(UserBean userBean, ICommonCallBack commonCallBack);

    void connect(UserBean userBean, ICommonCallBack commonCallBack);

    void login(UserBean userBean, ICommonCallBack commonCallBack);

    void saveUser(UserBean userBean, ICommonCallBack commonCallBack);
}
