/*
 * Contract for submitting user feedback, with the outcome reported through ICommonCallBack.
 */
package com.ralnoro.imlz_ishow.model;

import com.ralnoro.imlz_ishow.bean.OpinionBean;
import com.ralnoro.imlz_ishow.bean.UserBean;

public interface IOpinionOper {
    void feedback(UserBean userBean, OpinionBean opinionBean, ICommonCallBack commonCallBack);
}
