/*
 * Sends user feedback through the opinion model and reports the reply to the attached view.
 * feedback puts the token in a UserBean and the content and contact in an OpinionBean. A Result
 * then goes to handleSuccess, any other result type produces the fixed parse-failure text, and a
 * model failure passes its message along.
 */
package com.ralnoro.imlz_ishow.presenter;

import com.ralnoro.imlz_ishow.bean.OpinionBean;
import com.ralnoro.imlz_ishow.bean.Result;
import com.ralnoro.imlz_ishow.bean.UserBean;
import com.ralnoro.imlz_ishow.model.ICommonCallBack;
import com.ralnoro.imlz_ishow.model.Impl.IOpinionOperImp;
import com.ralnoro.imlz_ishow.view.IView;

public class OpinionOperPresenter extends BasePresenter{
    private IOpinionOperImp mIOpinionOperImp;


    public OpinionOperPresenter(IView IView) {
        this.mIView = IView;
        mIOpinionOperImp = new IOpinionOperImp();
    }

    /** 意见反馈
     * @param user_token
     * @param feedback_content
     * @param feedback_contact */
    public void feedback(String user_token, String feedback_content, String feedback_contact) {
        // Each presenter owns its model instance; mIView is read only when the callback runs.
        UserBean userBean=new UserBean();
        userBean.user_token=user_token;
        OpinionBean opinionBean=new OpinionBean();
        // Both feedback fields are copied as given, null or empty included; the presenter does no
        // checking of its own.
        opinionBean.feedback_contact=feedback_contact;
        opinionBean.feedback_content=feedback_content;

        mIOpinionOperImp.feedback(userBean, opinionBean, new ICommonCallBack() {
            @Override
            public void OperSuccess(Object object) {
                // A null result also fails this check and is reported as a parse failure.
                if (object instanceof Result){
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
}
