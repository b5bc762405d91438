/*
 * Supplies shared behavior for the app's activities. On creation it hides the title bar and runs
 * xUtils view injection, which binds the annotated layout, fields and click handlers of the
 * concrete subclass. It also pushes the activity onto ActivityManageUtil's stack, and onDestroy
 * pops it again after dismissing the loading dialog. It keeps one lazily built loading dialog, one
 * reusable centered toast and an OK/cancel dialog, with helpers to show and dismiss them. Callers
 * set text through setDialogMessage before showing the loading dialog. Title-bar helpers wire the
 * title and header buttons found by id in the subclass layout.
 */
package com.ralnoro.imlz_ishow.ui.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralnoro.imlz_ishow.R;
import com.ralnoro.imlz_ishow.config.AppConfig;
import com.ralnoro.imlz_ishow.ui.utils.ActivityManageUtil;
import com.ralnoro.imlz_ishow.ui.utils.ActivityUtil;
import com.ralnoro.imlz_ishow.ui.utils.PackageUtils;
import com.ralnoro.imlz_ishow.ui.widget.OKCancelDialog;

import org.xutils.x;

public abstract class BaseActivity extends AppCompatActivity {


    /**
     * Built on the first getLoadingDialog call and reused after that. It is null until then, which
     * is why stopLoadingDialog checks it.
     */
    private MaterialDialog mDialog;
    /**
     * Created on the first showToastMsg call and reused, so a new message replaces the text of the
     * same toast rather than queuing another one.
     */
    private Toast generalToast;
    /**
     * Created in onCreate, then replaced by a newly built dialog on each showOKCancleDialog call;
     * dismissDiaglog acts on whichever instance is current.
     */
    private OKCancelDialog okCancelDialog;
    //dialog提示的内容 dialog显示之前要调用setDialogMessage()用来设置提示内容
    private String dialogMessage = "";

    /**
     * @文件名称： BaseActivity.java
     * @功能描述： 此类作用：Activity基础类，定义一些Activity常用的方法
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before any content view is set, so it comes ahead of the
        // injection call below that applies the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        okCancelDialog = new OKCancelDialog(this);
        // Binds the subclass's @ContentView, @ViewInject and @Event annotations, so injected
        // fields are usable only after super.onCreate returns.
        x.view().inject(this);
        //加入监视列
        ActivityManageUtil.getActivityManager().pushActivity(this);

    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    protected LayoutInflater getLayouInflater() {
        return LayoutInflater.from(this);
    }

    @Override
    public void onUserInteraction() {
    }

    /**
     * 显示Toast消息
     *
     * @param msg message
     */
    protected void showToastMsg(String msg) {
        if (generalToast == null) {
            generalToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            generalToast.setGravity(Gravity.CENTER, 0, 0);
        }
        // Shows the message only when it is non-empty and PackageUtils reports the app is not
        // running in the background; otherwise the call is dropped, though the toast object is
        // still created.
        if (!TextUtils.isEmpty(msg) && !PackageUtils.isBackgroundRunning(this, this.getPackageName())) {
            generalToast.setText(msg);
            generalToast.show();
        }


    }


    /**
     * Takes effect the next time getLoadingDialog runs; null or empty restores the please-wait
     * text.
     */
    public void setDialogMessage(String message) {
        dialogMessage = message;
    }

    @SuppressLint("NewApi")
    public MaterialDialog getLoadingDialog(Context context) {
        // The context argument is used only for the first build; later calls reuse the existing
        // dialog whatever context is passed.
        if (mDialog == null) {
            mDialog = new MaterialDialog.Builder(context)
                    .content(R.string.please_wait)
                    .contentColor(getResources().getColor(R.color.black_000000))
                    .progress(true, 0)
                    .backgroundColorRes(R.color.white_FFFFFF)
                    .build();

            mDialog.setOnCancelListener(null);
            // Touches outside never close it; the back key is handled by the key listener set
            // below instead.
            mDialog.setCanceledOnTouchOutside(false);
        }

        // With the initial empty dialogMessage the content is the please_wait string; after
        // setDialogMessage("Uploading") it becomes "Uploading".
        final String msg = TextUtils.isEmpty(dialogMessage) ? getString(R.string.please_wait) : dialogMessage;
        mDialog.setContent(msg);
        // The key listener is reset on every call, so a listener installed by
        // showLoadingDialog(listener) lasts only until getLoadingDialog runs again.
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean result = false;
                // Only the first back press (repeat count 0) dismisses the dialog and consumes the
                // event; repeated back events and other keys return false and pass through.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    Dialog alertDialog = (Dialog) dialog;
                    if (alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                    result = true;
                }
                return result;
            }
        });
        return mDialog;
    }

    public void showLoadingDialog() {
        // Nothing is shown once the activity is finishing.
        if (isFinishing()) {
            return;
        }
        final Dialog dialog = getLoadingDialog(this);
        // A call while the dialog is already visible does nothing, so repeated calls never stack
        // dialogs.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void showLoadingDialog(DialogInterface.OnKeyListener listener) {
        if (isFinishing()) {
            return;
        }
        final Dialog dialog = getLoadingDialog(BaseActivity.this);
        if (!dialog.isShowing()) {
            // The custom listener replaces the default back-key handler only when non-null and
            // only if the dialog was not already showing.
            if (listener != null) {
                dialog.setOnKeyListener(listener);
            }
            dialog.show();
        }
    }

    public void showOKCancleDialog(String msg, String title, View.OnClickListener okListener) {
        showOKCancleDialog(msg, title, okListener, null);
    }

    public void showOKCancleDialog(String msg, String title, View.OnClickListener okListener, View.OnClickListener cancellistener) {
        // Builds a new dialog on each call and stores it in okCancelDialog, so dismissDiaglog
        // targets the most recently shown one.
        okCancelDialog = OKCancelDialog.createBuilder(this)
                .setMsg(msg)
                .setAlertTitle(title);
        okCancelDialog.setOKOnClickListener(okListener);
        okCancelDialog.setNoOnClickListener(cancellistener);
        okCancelDialog.show();

    }

    /**
     * 在activity中消失dialog
     */
    public void dismissDiaglog() {
        okCancelDialog.dismiss();
    }

    public void stopLoadingDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * 停止提示框，同时http请求失败
     */
    public void stopLoadingDialogWithRequest(Context context) {
        if (mDialog != null) mDialog.dismiss();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {

        // Back navigation for every subclass goes through ActivityUtil.goBack, and super is not
        // called; MainActivity overrides this again.
        ActivityUtil.goBack(this);

    }


    @Override
    protected void onPause() {

        super.onPause();

    }

    /**
     * 初始化标题栏的标题 ,左上角返回按钮点击
     *
     * @param titleText
     */
    protected void initTitleBar(String titleText) {
        // Passes null right text, so only the title and the back button are set up.
        initTitleBar(titleText, null, null);
        if (AppConfig.sUserBean.user_id.equals("0")) {
        }

    }

    /**
     * 初始化标题的标题 ,左上角返回按钮点击，右上角具体操作点击
     *
     * @param titleText
     * @param rightText
     * @param clickListener
     */
    protected void initTitleBar(String titleText, String rightText, View.OnClickListener clickListener) {
        // Each view is looked up by id in the current layout and skipped when absent, so layouts
        // without a title bar don't fail here.
        TextView tvtitle = (TextView) findViewById(R.id.title);
        if (tvtitle != null) {
            tvtitle.setText(titleText);
        }
        final LinearLayout btnback = (LinearLayout) findViewById(R.id.headerLeft);
        if (btnback != null) {
            btnback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        // The right header is wired only when both a non-empty text and a listener are given.
        if (!TextUtils.isEmpty(rightText) && clickListener != null) {
            final LinearLayout btnright = (LinearLayout) findViewById(R.id.headerRight);
            if (btnright != null) {
                TextView headerRight_tv = (TextView) findViewById(R.id.headerRight_tv);
                headerRight_tv.setText(rightText);
                btnright.setOnClickListener(clickListener);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the loading dialog, then removes this activity from the stack it was pushed
        // onto in onCreate.
        stopLoadingDialog();
        ActivityManageUtil.getActivityManager().popActivity(this);
        System.gc();
    }
}
