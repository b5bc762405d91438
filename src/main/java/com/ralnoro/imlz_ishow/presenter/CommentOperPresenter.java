/*
 * Wraps four comment requests for one view: comments that mention the user, the user's own
 * comments, posting a comment or reply, and a share's comment list. Each method copies its string
 * arguments into new UserBean, ThemeCatBean or CommentBean instances and calls the matching
 * ICommentOperImp method. The callback then routes the reply. A result of the expected type goes
 * to handleSuccess, any other type gets the fixed parse-failure text, and a model failure passes
 * its message through unchanged.
 */
package com.ralnoro.imlz_ishow.presenter;

import com.ralnoro.imlz_ishow.bean.CommentBean;
import com.ralnoro.imlz_ishow.bean.CommentBeanGroup;
import com.ralnoro.imlz_ishow.bean.IBean;
import com.ralnoro.imlz_ishow.bean.Result;
import com.ralnoro.imlz_ishow.bean.ThemeCatBean;
import com.ralnoro.imlz_ishow.bean.UserBean;
import com.ralnoro.imlz_ishow.model.ICommonCallBack;
import com.ralnoro.imlz_ishow.model.Impl.ICommentOperImp;
import com.ralnoro.imlz_ishow.view.IView;

public class CommentOperPresenter extends BasePresenter{
    private ICommentOperImp mICommentOperImp;

    /**
     * Each presenter builds its own model instance; callbacks read mIView when they run, so
     * removeIView on the base class mutes every reply below.
     */
    public CommentOperPresenter(IView IView) {
        this.mIView = IView;
        mICommentOperImp = new ICommentOperImp();
    }

    /** 获取@我的评论
     * @param user_token
     * @param pg */
    public void getCommentAtMe(String user_token,String pg) {
        // The token travels in UserBean.user_token and the page in ThemeCatBean.pg; nothing else
        // is filled in.
        UserBean userBean=new UserBean();
        userBean.user_token=user_token;
        ThemeCatBean themeCatBean=new ThemeCatBean();
        themeCatBean.pg=pg;
        mICommentOperImp.getCommentAtMe(userBean, themeCatBean, new ICommonCallBack() {
            @Override
            public void OperSuccess(Object object) {
                // A null or differently typed result fails this test and is reported as a parse
                // failure instead of being passed on.
                if (object instanceof CommentBeanGroup){
                    CommentBeanGroup commentBeanGroup= (CommentBeanGroup) object;
                    mIView.handleSuccess(commentBeanGroup);
                }else {
                    mIView.handleFailed("数据解析失败");
                }
            }

            // The model's message reaches the view without change.
            @Override
            public void OperFailed(String msg) {
                mIView.handleFailed(msg);
            }
        });
    }
    /** 获取我的评论
     * @param user_token
     * @param pg */
    public void getCommentMy(String user_token, String pg) {
        // Same request shape as getCommentAtMe; only the model method called differs.
        UserBean userBean=new UserBean();
        userBean.user_token=user_token;
        ThemeCatBean themeCatBean=new ThemeCatBean();
        themeCatBean.pg=pg;
        mICommentOperImp.getCommentMy(userBean, themeCatBean, new ICommonCallBack() {
            @Override
            public void OperSuccess(Object object) {
                if (object instanceof CommentBeanGroup){
                    CommentBeanGroup commentBeanGroup= (CommentBeanGroup) object;
                    mIView.handleSuccess(commentBeanGroup);
                }else {
                    mIView.handleFailed("数据解析失败");
                }
            }
            @Override
            public void OperFailed(String msg) {
                mIView.handleFailed(msg);
            }
        });
    }
    /** 添加评论,或者回复
     * @param user_token
     * @param share_id
     * @param comment_content
     * @param comment_reply */
    public  void addComment(String user_token, String share_id, String comment_content, String comment_reply) {
        UserBean userBean=new UserBean();
        userBean.user_token=user_token;
        CommentBean commentBean=new CommentBean();
        commentBean.share_id=share_id;
        commentBean.comment_content=comment_content;
        // Whether this posts a reply depends only on the comment_reply value the caller supplies;
        // the presenter does not inspect it.
        commentBean.comment_reply=comment_reply;
        mICommentOperImp.addComment(commentBean, userBean, new ICommonCallBack() {
            @Override
            public void OperSuccess(Object object) {
                if (object instanceof IBean){
                    Result result= (Result) object;
                    mIView.handleSuccess(result);
                }else {
                    mIView.handleFailed("数据解析失败");
                }
            }
            @Override
            public void OperFailed(String msg) {
                mIView.handleFailed(msg);
            }
        });
    }
    /** 获取评论
     * @param page
     * @param share_id */
    public void getComments(String page, String share_id) {
        CommentBean commentBean=new CommentBean();
        commentBean.share_id=share_id;
        // Unlike the other requests here, the page goes as a separate argument rather than inside
        // a bean, and no user token is sent.
        mICommentOperImp.getComments(page, commentBean, new ICommonCallBack() {
            @Override
            public void OperSuccess(Object object) {
                if (object instanceof CommentBeanGroup){
                    CommentBeanGroup commentBeanGroup= (CommentBeanGroup) object;
                    mIView.handleSuccess(commentBeanGroup);
                }else {
                    mIView.handleFailed("数据解析失败");
                }
            }
            @Override
            public void OperFailed(String msg) {
                mIView.handleFailed(msg);
            }
        });
    }
}
