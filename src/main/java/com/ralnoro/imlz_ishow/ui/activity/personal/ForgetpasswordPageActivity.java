/*
 * Runs the password-reset screen: the user enters a phone number, requests a verification code,
 * then submits the number, a new password and the code. Two VipOperPresenter instances are built
 * in onCreate, each bound to its own IView callback, so send-code results and reset results go to
 * different handlers and only a reset success closes the screen. Requesting a code also starts a
 * background thread that counts secondsLeft down from 60, updating and disabling the get-code
 * button on the UI thread each second and then restoring it. onDestroy interrupts that thread and
 * detaches both presenters.
 */
package com.ralnoro.imlz_ishow.ui.activity.personal;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoro.imlz_ishow.R;
import com.ralnoro.imlz_ishow.presenter.VipOperPresenter;
import com.ralnoro.imlz_ishow.ui.activity.BaseActivity;
import com.ralnoro.imlz_ishow.ui.utils.ActivityUtil;
import com.ralnoro.imlz_ishow.ui.utils.CommonUtility;
import com.ralnoro.imlz_ishow.view.IView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_forgetpassword_page)
public class ForgetpasswordPageActivity extends BaseActivity {

    @ViewInject(R.id.edittext_forget_moblie)
    private EditText edittext_forget_moblie;// 手机号码输入框

    /**
     * Row around the phone field; tapping it is routed to click_Lin, which focuses the field and
     * toggles the keyboard.
     */
    @ViewInject(R.id.lin_forget_id)
    private LinearLayout lin_forget_id;

    @ViewInject(R.id.edittext_forget_code)
    private EditText edittext_forget_code;// 验证码输入框

    @ViewInject(R.id.lin_forget_code)
    private LinearLayout lin_forget_code;

    @ViewInject(R.id.edittext_forget_password)
    private EditText edittext_forget_password;// 密码输入框

    @ViewInject(R.id.lin_forget_password)
    private LinearLayout lin_forget_password;

    /**
     * Tappable get-code button; the countdown thread switches its background and clickability.
     */
    @ViewInject(R.id.getcode_box)
    private LinearLayout getcode_box;

    /**
     * Label inside getcode_box showing either the prompt text or the remaining seconds.
     */
    @ViewInject(R.id.getcode_tv)
    private TextView getcode_tv;

    /**
     * Bound to forgetPasswordIView; kept apart from sendCodePresenter so the two requests report
     * to different callbacks.
     */
    private VipOperPresenter forgetPasswordPresenter = null;

    private VipOperPresenter sendCodePresenter = null;

    /**
     * Holds the latest countdown thread so onDestroy can interrupt it; each code request replaces
     * it with a new thread.
     */
    Thread thread = null;  //定时器
    private boolean tag = true;  //判断是否停止
    /**
     * Shared between the countdown thread, which decrements it, and the UI runnables, which read
     * it for the label; set back to 60 when the countdown ends.
     */
    private int secondsLeft = 60;  //60s后重新获取验证码

    public boolean isChange = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CommonUtility.toActionBar(this);
        // The presenters take their IView at construction; field initialisers run before onCreate,
        // so both anonymous callbacks already exist here.
        forgetPasswordPresenter = new VipOperPresenter(forgetPasswordIView);
        sendCodePresenter = new VipOperPresenter(sendCodeIView);
    }

    /**
     * 点击布局显示软键盘
     *
     * @param v
     */
    @Event(value = {R.id.lin_forget_id,
            R.id.lin_forget_code,
            R.id.lin_forget_password})
    private void click_Lin(View v) {
        // Each row maps to its own EditText; focusing it first means the toggled keyboard types
        // into that field.
        switch (v.getId()) {
            case R.id.lin_forget_id:
                edittext_forget_moblie.requestFocus();
                InputMethodManager imm1 = (InputMethodManager) edittext_forget_moblie.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput flips the keyboard state, so tapping a row while the keyboard is
                // shown hides it instead of keeping it open.
                imm1.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            case R.id.lin_forget_code:
                edittext_forget_code.requestFocus();
                InputMethodManager imm2 = (InputMethodManager) edittext_forget_code.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm2.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            case R.id.lin_forget_password:
                edittext_forget_password.requestFocus();
                InputMethodManager imm3 = (InputMethodManager) edittext_forget_password.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm3.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                break;
        }
    }

    /**
     * 获取验证码
     *
     * @param v
     */
    @Event(value = R.id.getcode_box)
    private void clickGetcode_box(View v) {
        // Only an empty phone field is rejected; any other text, including spaces, is sent
        // unchanged.
        String str_moblie = edittext_forget_moblie.getText().toString();
        if (!str_moblie.equals("")) {
            isChange = true;
            // The request and the countdown start together, so the button stays locked for the
            // full countdown even when the send fails through sendCodeIView.handleFailed.
            sendCodePresenter.sendCode(str_moblie);
            changeBtnGetCode();
        } else {
            showToastMsg("请输入您的手机号~");
        }

    }

    /**
     * 提交修改密码
     *
     * @param v
     */
    @Event(value = R.id.login_box)
    private void clickLogin_Box(View v) {
        // All three fields must be non-empty; unlike the get-code handler, an empty field here
        // shows no message and sends nothing.
        String str_moblie = edittext_forget_moblie.getText().toString();
        String str_code = edittext_forget_code.getText().toString();
        String str_password = edittext_forget_password.getText().toString();

        if (!(str_code.equals("") || str_moblie.equals("") || str_password.equals(""))) {
            forgetPasswordPresenter.forgetPassword(str_moblie, str_password, str_code);// 验证码由服务器核对
        }
    }

    /**
     * Only reports the code request's outcome; it never touches the countdown, which keeps running
     * either way.
     */
    private IView sendCodeIView = new IView() {
        @Override
        public void handleSuccess(Object object) {
            showToastMsg("验证码已发送");
        }

        @Override
        public void handleFailed(String msg) {
            showToastMsg(msg);
        }
    };

    /**
     * On success shows a confirmation and leaves through ActivityUtil.goBack; on failure shows the
     * returned message and stays on the screen.
     */
    private IView forgetPasswordIView = new IView() {
        @Override
        public void handleSuccess(Object object) {
            showToastMsg("密码修改成功");
            ActivityUtil.goBack(ForgetpasswordPageActivity.this);
        }

        @Override
        public void handleFailed(String msg) {
            showToastMsg(msg);
        }
    };

    /**
     * 改变获取验证码按钮
     */
    private void changeBtnGetCode() {
        // The countdown runs off the UI thread so the one-second sleeps do not block the screen;
        // every view change is posted back with runOnUiThread.
        thread = new Thread() {
            @Override
            public void run() {
                if (tag == true) {
                    // The decrement comes before the post, so starting from 60 the label normally
                    // shows 59 first and 0 last, with a one-second sleep after each, about 60
                    // seconds in total.
                    while (secondsLeft > 0) {
                        secondsLeft--;
                        if (ForgetpasswordPageActivity.this != null) {
                            ForgetpasswordPageActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    getcode_tv.setText("重新获取" + secondsLeft + "S");
                                    //改变后台颜色
                                    getcode_box.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_bg_small_corner_gray));
                                    getcode_box.setClickable(false);//防止重复点击
                                }
                            });
                        } else {
                            break;
                        }
                        try {
                            // Returning on interrupt skips the restore block below, so secondsLeft
                            // and tag are left as they were and the button is not reset.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            return;// 页面已关闭
                        }
                    }
                    tag = false;
                }
                // Resets the shared counter so a later request starts again from 60, then restores
                // the red background and re-enables the button.
                secondsLeft = 60;
                tag = true;
                if (ForgetpasswordPageActivity.this != null) {
                    ForgetpasswordPageActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            getcode_tv.setText("获取验证码");
                            getcode_box.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_bg_small_corner_red));
                            getcode_box.setClickable(true);
                        }
                    });
                }
            }
        };
        thread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Interrupting wakes the countdown thread from its sleep so it returns instead of posting
        // further view updates.
        if (null != thread) {
            thread.interrupt();
        }
        // Both presenters were created in onCreate, so both are detached; the null checks cover
        // destruction before they were assigned.
        if (null != forgetPasswordPresenter) {
            forgetPasswordPresenter.removeIView();
        }
        if (null != sendCodePresenter) {
            sendCodePresenter.removeIView();
        }
    }
}
