/*
 * Shows a feedback form with a content field and a contact field, and sends them through an
 * OpinionOperPresenter. The presenter reports back through feedbackIView. On success it jumps to
 * the success page with the back stack cleared above it; on failure it shows the message as a
 * toast. Tapping either surrounding box focuses its field and toggles the soft keyboard. onDestroy
 * detaches the callback from the presenter.
 */
package com.ralnoro.imlz_ishow.ui.activity.personal;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ralnoro.imlz_ishow.R;
import com.ralnoro.imlz_ishow.config.AppConfig;
import com.ralnoro.imlz_ishow.presenter.OpinionOperPresenter;
import com.ralnoro.imlz_ishow.ui.activity.BaseActivity;
import com.ralnoro.imlz_ishow.ui.utils.ActivityUtil;
import com.ralnoro.imlz_ishow.ui.utils.CommonUtility;
import com.ralnoro.imlz_ishow.view.IView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 功能：意见反馈页面
 */
@ContentView(R.layout.activity_amendments_page)
public class AmendmentsPageActivity extends BaseActivity {
   @ViewInject(R.id.ed_feedback_content)
   private EditText ed_feedback_content;
    @ViewInject(R.id.ed_feedback_contact)
    private EditText ed_feedback_contact;

    /**
     * Created in onCreate and used by the submit handler and onDestroy.
     */
    OpinionOperPresenter mOpinionOperPresenter = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtility.toActionBar(this);
        initTitleBar("意见反馈");
        // The presenter holds feedbackIView; the field initializer has already run at this point,
        // so the reference is non-null.
        mOpinionOperPresenter = new OpinionOperPresenter(feedbackIView);
    }

    private IView feedbackIView = new IView() {
        @Override
        public void handleSuccess(Object object) {
            // Uses the clear-top helper so that pressing back from the success page does not
            // return to this filled-in form.
            ActivityUtil.backActivityWithClearTop(AmendmentsPageActivity.this, AmendmentsSuccessPageActivity.class);
        }

        @Override
        public void handleFailed(String msg) {
            showToastMsg(msg);
        }
    };

    /**
     * 提交按钮
     *
     * @param v
     */
    @Event(R.id.select_button)
    private void clickAmendments_commit_box(View v) {
        String str_content = ed_feedback_content.getText().toString();
        String str_contact = ed_feedback_contact.getText().toString();
        // Only the content is required; the contact may be empty. A string of spaces still passes
        // because it is compared only against the empty string.
        if (str_content != null && !str_content.equals("")) {
            // Needs AppConfig.sUserBean to be set, so a logged-in user is assumed.
            mOpinionOperPresenter.feedback(AppConfig.sUserBean.user_token,str_content,str_contact);
        } else {
            showToastMsg("请输入您的意见或建议");
        }

    }

    /**
     * 获取焦点
     * @param v
     */
    @Event(R.id.amendments_context)
    private void clickAmendments_box(View v) {
        // Lets a tap anywhere on the surrounding box act like a tap on the field itself.
        ed_feedback_content.requestFocus();
        InputMethodManager imm = (InputMethodManager) ed_feedback_content.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput shows the keyboard if it is hidden and hides it if it is shown, so a
        // second tap on the box closes it.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 联系方式获取焦点
     * @param v
     */
    @Event(R.id.contact_box)
    private void clickContact_box(View v) {
        ed_feedback_contact.requestFocus();
        InputMethodManager imm = (InputMethodManager) ed_feedback_contact.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where onDestroy runs before onCreate assigned the
        // presenter.
        if(mOpinionOperPresenter != null){
            mOpinionOperPresenter.removeIView();
        }
    }
}
