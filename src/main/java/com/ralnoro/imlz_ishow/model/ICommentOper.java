package com.ralnoro.imlz_ishow.model;

import com.ralnoro.imlz_ishow.bean.CommentBean;
import com.ralnoro.imlz_ishow.bean.ThemeCatBean;
import com.ralnoro.imlz_ishow.bean.UserBean;

/**
 * In ICommentOperImp, only getComments runs without a user. The other calls send
 * userBean.user_token as a "token" header, so they need a non-null userBean.
 */
public interface ICommentOper {
    /**
     * @param userBean        用户信息
     * @param bean            主题分类信息
     * @param commonCallBack
     */
    void getCommentAtMe(UserBean userBean, ThemeCatBean bean, ICommonCallBack commonCallBack);

    /**
     * 获取用户评论
     *
     * @param userBean 用户信息
     * @param bean 主题分类信息
     * @param commonCallBack
     */
    void getCommentMy(UserBean userBean, ThemeCatBean bean, ICommonCallBack commonCallBack);

    /**
     * 添加新评论
     *
     * @param commentBean    评论信息
     * @param userBean        用户信息
     * @param commonCallBack
     */
    void addComment(CommentBean commentBean, UserBean userBean, ICommonCallBack commonCallBack);

    /**
     * 获取指定视频的评论列表
     *
     * @param curPage        查询第N页
     * @param commentBean    评论信息
     * @param commonCallBack
     */
    void getComments(String curPage, CommentBean commentBean, ICommonCallBack commonCallBack);
}
