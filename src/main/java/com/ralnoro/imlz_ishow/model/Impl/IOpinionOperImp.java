/*
 * Sends user feedback as a POST to Messages/feedback under AppConfig.BASE_URL. The token header
 * and the contact field are added only when they are non-null and non-empty, while the feedback
 * content is always added. The HttpListener forwards onFailure's message to OperFailed and
 * onSuccess's object to OperSuccess.
 */
package com.ralnoro.imlz_ishow.model.Impl;

import com.ralnoro.imlz_ishow.bean.OpinionBean;
import com.ralnoro.imlz_ishow.bean.Result;
import com.ralnoro.imlz_ishow.bean.UserBean;
import com.ralnoro.imlz_ishow.config.AppConfig;
import com.ralnoro.imlz_ishow.http.HttpClientApi;
import com.ralnoro.imlz_ishow.http.HttpListener;
import com.ralnoro.imlz_ishow.model.ICommonCallBack;
import com.ralnoro.imlz_ishow.model.IOpinionOper;

import org.xutils.http.RequestParams;

public class IOpinionOperImp implements IOpinionOper {
    @Override
    public void feedback(UserBean userBean, OpinionBean opinionBean,
                         final ICommonCallBack commonCallBack) {

        RequestParams params = new RequestParams(AppConfig.BASE_URL + "Messages/feedback");

        // A null or empty token skips the header, so feedback can be sent without a token.
        // userBean itself must still be non-null, or this line throws NullPointerException.
        if (userBean.user_token != null && !userBean.user_token.equals("")) {
            params.addHeader("token", userBean.user_token);
        }

        // The content is added without any check, even when it is null or empty.
        params.addBodyParameter("feedback_content", opinionBean.feedback_content);

        // The contact follows the same rule as the token: null or "" leaves the parameter out
        // entirely.
        if (opinionBean.feedback_contact != null && !opinionBean.feedback_contact.equals("")) {
            params.addBodyParameter("feedback_contact", opinionBean.feedback_contact);
        }

        // Result.class is passed, and the start, finish and cancel overrides below only call
        // super.
        HttpClientApi.post(params, Result.class, new HttpListener() {
            @Override
            protected void onCancelled() {
                super.onCancelled();
            }

            @Override
            protected void onFailure(String str) {
                super.onFailure(str);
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
