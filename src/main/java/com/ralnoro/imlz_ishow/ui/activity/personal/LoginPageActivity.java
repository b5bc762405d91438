/*
 * Signs the user in with phone and password, then loads the full profile before returning. The
 * activity itself is the IView for login results: on success it stores the returned id and token,
 * sets AppConfig.sUserBean and starts a second request through getUserInfoPresenter. That
 * request's callback replaces the bean, copies the stored token back onto it, posts it on
 * EventManager and leaves through goBackWithResult with 106. Other buttons open the
 * forgot-password and registration screens, and tapping an input row focuses its field and toggles
 * the keyboard.
 */
package com.ralnoro.imlz_ishow.ui.activity.personal;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.ralnoro.imlz_ishow.R;
import com.ralnoro.imlz_ishow.bean.UserBean;
import com.ralnoro.imlz_ishow.config.AppConfig;
import com.ralnoro.imlz_ishow.presenter.VipOperPresenter;
import com.ralnoro.imlz_ishow.ui.activity.BaseActivity;
import com.ralnoro.imlz_ishow.ui.utils.ActivityUtil;
import com.ralnoro.imlz_ishow.ui.utils.CommonUtility;
import com.ralnoro.imlz_ishow.ui.utils.EventManager;
import com.ralnoro.imlz_ishow.ui.utils.UserSharedPreferences;
import com.ralnoro.imlz_ishow.view.IView;
import com.victor.loading.rotate.RotateLoading;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_login_page)
public class LoginPageActivity extends BaseActivity implements IView {

    @ViewInject(R.id.edittext_login_moblie)
    private EditText edittext_login_moblie;

    @ViewInject(R.id.rotateloading)
    private RotateLoading rotateloading;

    @ViewInject(R.id.edittext_login_password)
    private EditText edittext_login_password;

    /**
     * Profile presenter, bound to getUserInfoIView so its results never reach this activity's own
     * handleSuccess.
     */
    private VipOperPresenter getUserInfoPresenter = null;

    /**
     * Login presenter; its results arrive at this activity's handleSuccess and handleFailed.
     */
    private VipOperPresenter mVipOperPresenter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtility.toActionBar(this);
        mVipOperPresenter = new VipOperPresenter(this);
        getUserInfoPresenter = new VipOperPresenter(getUserInfoIView);
    }

    /**
     * 登陆按钮
     *
     * @param v
     */
    @Event(value = R.id.login_box)
    private void clickLogin_Box(View v) {
        String str_moblie = edittext_login_moblie.getText().toString();
        String str_password = edittext_login_password.getText().toString();
        // Both fields must be non-empty; otherwise nothing is sent and a message asks for complete
        // details.
        if (!(str_moblie.equals("") || str_password.equals(""))) {
            mVipOperPresenter.login(str_moblie, str_password);
        } else {
            showToastMsg("请填写完整的登录信息！");
        }
    }

    /**
     * 点击布局显示软键盘
     *
     * @param v
     */
    @Event(value = R.id.lin_id)
    private void clickLin_id(View v) {
        edittext_login_moblie.requestFocus();
        InputMethodManager imm = (InputMethodManager) edittext_login_moblie.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Event(value = R.id.lin_password)
    private void clickLin_password(View v) {
        // Same focus-then-toggle step as the phone row, so a tap while the keyboard is open hides
        // it.
        edittext_login_password.requestFocus();
        InputMethodManager imm = (InputMethodManager) edittext_login_password.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 忘记密码
     *
     * @param v
     */
    @Event(value = R.id.forget_password_tv)
    private void clickForget_Password_Tv(View v) {
        ActivityUtil.next(this, ForgetpasswordPageActivity.class);
    }

    /**
     * 注册按钮
     *
     * @param v
     */
    @Event(value = R.id.reg_box)
    private void clickReg_Box(View v) {
        ActivityUtil.next(this, RegisterPageActivity.class);
    }

    @Override
    public void handleSuccess(Object object) {
        // Results that are not a UserBean are ignored, so the profile request starts only for a
        // real bean.
        if (object instanceof UserBean) {
            final UserBean bean = (UserBean) object;
            // Id and token are saved, with a true flag, before the profile request because
            // getUserInfoIView later reads the token back from storage.
            UserSharedPreferences.getInstance(LoginPageActivity.this).setId_Token_Flag(bean.user_id, bean.user_token, true);

            // Set now so the logged-in bean is available before the profile arrives; the profile
            // callback replaces it.
            AppConfig.sUserBean = bean;
            getUserInfoPresenter.getUserInfo(bean.user_id, bean.user_token);
        }
    }


    @Override
    public void handleFailed(String msg) {
        // Every login failure shows the same fixed phone-or-password message; the msg from the
        // presenter is not shown.
        showToastMsg("请输入正确的手机号或密码~");
    }

    private IView getUserInfoIView = new IView() {
        @Override
        public void handleSuccess(Object object) {
            // The profile bean replaces the login bean, and the token saved in handleSuccess is
            // copied onto it so the kept bean still carries it.
            AppConfig.sUserBean = (UserBean) object;
            AppConfig.sUserBean.user_token = UserSharedPreferences.getInstance(getApplicationContext()).getUserToekn();

            // The same bean is posted under two event codes, 106 and 110, before the screen
            // closes.
            EventManager.post(106, AppConfig.sUserBean);

            EventManager.post(110, AppConfig.sUserBean);
            ActivityUtil.goBackWithResult(LoginPageActivity.this, 106, null);
        }

        @Override
        public void handleFailed(String msg) {
            // Profile failures show the presenter's own message, unlike login failures, and the
            // screen stays open.
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void onBackPressed() {
        ActivityUtil.goBack(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Both presenters were created in onCreate, so both are detached; the null checks cover
        // destruction before they were assigned.
        if (null != getUserInfoPresenter) {
            getUserInfoPresenter.removeIView();
        }
        if (null != mVipOperPresenter) {
            mVipOperPresenter.removeIView();
        }
    }
}
