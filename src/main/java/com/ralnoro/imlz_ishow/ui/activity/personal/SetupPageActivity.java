/*
 * Settings screen that toggles the stored auto-play flag, opens a language picker popup, runs the
 * Bugly Beta upgrade check, clears cached files together with the current user's video drafts, and
 * logs in or out. The cache size is measured in a background AsyncTask and written to the screen
 * when it returns. Login state is read from AppConfig.sUserBean, where a user_id of "0" is treated
 * as logged out. Logout writes "0" back, saves it to preferences and posts event 108, which
 * onEventMainThread handles by redrawing the labels through initPageView. The activity registers
 * with EventManager in onCreate and unregisters in onDestroy.
 */
package com.ralnoro.imlz_ishow.ui.activity.personal;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralnoro.imlz_ishow.R;
import com.ralnoro.imlz_ishow.bean.PostEvent;
import com.ralnoro.imlz_ishow.config.AppConfig;
import com.ralnoro.imlz_ishow.db.RegionDb;
import com.ralnoro.imlz_ishow.db.tables.TBVideoDraft;
import com.ralnoro.imlz_ishow.ui.activity.BaseActivity;
import com.ralnoro.imlz_ishow.ui.utils.ActivityUtil;
import com.ralnoro.imlz_ishow.ui.utils.CommonUtility;
import com.ralnoro.imlz_ishow.ui.utils.EventManager;
import com.ralnoro.imlz_ishow.ui.utils.FileUtils;
import com.ralnoro.imlz_ishow.ui.utils.PackageUtils;
import com.ralnoro.imlz_ishow.ui.utils.UserSharedPreferences;
import com.tencent.bugly.beta.Beta;

import java.io.File;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_setup_page)
public class SetupPageActivity extends BaseActivity {
    /**
     * The icon shows the inverse of the stored auto-play flag: a stored false shows autoplay_on,
     * and a stored true shows autoplay_off1.
     */
    @ViewInject(R.id.autoplay_togglebutton)
    private ImageView autoplay_togglebutton;

    @ViewInject(R.id.cache_size)
    private TextView cache_size;
    @ViewInject(R.id.quit_login_lin)
    private TextView quit_login_lin;
    @ViewInject(R.id.tv_versionname)
    private TextView tv_versionname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtility.toActionBar(this);
        EventManager.register(this);
        new CacheTask().execute();
        initTitleBar("设置");
        initPageView();
        tv_versionname.setText("当前版本：V" + PackageUtils.getAppVersionName(this));
    }

    private void initPageView() {
        // A user_id of "0" is read as logged out, so the same row offers login instead of logout.
        // onEventMainThread runs this again after event 108.
        if (AppConfig.sUserBean.user_id.equals("0")) {
            quit_login_lin.setText("立即登录");
        } else {
            quit_login_lin.setText("退出当前账号");
        }

        if (!UserSharedPreferences.getInstance(this).get_Auto_Play()) {
            autoplay_togglebutton.setImageResource(R.drawable.autoplay_on);
        } else {
            autoplay_togglebutton.setImageResource(R.drawable.autoplay_off1);
        }
    }

    @Event({R.id.autoplay_togglebutton,
            R.id.stuep_language_box, R.id.stuep_version_box, R.id.stuep_cache_box,
            R.id.stuep_amendments_box, R.id.stuep_about_box, R.id.stuep_exit_box
    })
    private void onClick(View view) {

        switch (view.getId()) {
            case R.id.autoplay_togglebutton:
                // Each tap flips the stored flag and sets the icon and toast to match the new
                // value, keeping the same icon rule as initPageView.
                if (!UserSharedPreferences.getInstance(this).get_Auto_Play()) {
                    autoplay_togglebutton.setImageResource(R.drawable.autoplay_off1);
                    UserSharedPreferences.getInstance(this).set_Auto_Play(true);
                    showToastMsg("关闭自动播放");
                } else {
                    autoplay_togglebutton.setImageResource(R.drawable.autoplay_on);
                    UserSharedPreferences.getInstance(this).set_Auto_Play(false);
                    showToastMsg("开启自动播放");
                }
                break;
            case R.id.stuep_language_box:
                /**
                 * 选择切换语言
                 */
                LayoutInflater inflater = (LayoutInflater) getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with a null parent, so the popup's size comes from the width and height
                // passed to PopupWindow next.
                View popupView = inflater.inflate(R.layout.change_language_popwindow, null);
                /**
                 * 第二个参数是PopuWindow的宽度，第三个参数是PopuWindow的高度
                 */
                PopupWindow popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                /**
                 * 设置PopuWindow可以获得焦点
                 */
                popupWindow.setFocusable(true);
                popupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
                popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
                /**
                 * 第一个参数是父视图，第二个参数是PopuWindow显示的位置，第三第四个参数是偏移量（px）
                 */
                popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
                // The three language rows only show a toast; no locale is changed in this code.
                LinearLayout first = (LinearLayout) popupView.findViewById(R.id.first);
                first.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showToastMsg("已切换为简体中文");
                    }
                });
                LinearLayout second = (LinearLayout) popupView.findViewById(R.id.second);
                second.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showToastMsg("已切换为繁体中文");
                    }
                });
                LinearLayout third = (LinearLayout) popupView.findViewById(R.id.third);
                third.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showToastMsg("Has been switched to English");
                    }
                });
                // The dismiss listener only prints a line to standard output.
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        System.out.println("popWindow消失");
                    }
                });
                break;
            case R.id.stuep_version_box:
                //检查更新
                Beta.checkUpgrade();
                break;
            case R.id.stuep_cache_box:
                showOKCancleDialog("确定清除全部缓存？", "提示", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Runs only after the user confirms. Files under AppConfig.PARENT_DIR are
                        // deleted first, so a later DbException leaves the files gone, the draft
                        // rows kept, the size label unchanged and the dialog open.
                        FileUtils.deleteFolderFile(AppConfig.PARENT_DIR + "/", true);
                        try {
                            DbManager db = RegionDb.getInstance().getDbManager();
                            db.findAll(TBVideoDraft.class);
                            WhereBuilder where = WhereBuilder.b();
                            where.and("user_id", "=", AppConfig.sUserBean.user_id);
                            db.delete(TBVideoDraft.class, where);
                            // Event 107 is posted after the delete succeeds and before the size
                            // label is reset.
                            EventManager.post(107, null);
                            cache_size.setText("0.0");
                            dismissDiaglog();
                        } catch (DbException e) {
                            e.printStackTrace();
                        }

                    }
                });
                break;
            case R.id.stuep_amendments_box:
                ActivityUtil.next(this, AmendmentsPageActivity.class);
                break;
            case R.id.stuep_about_box:
                showToastMsg("关于我们");
                break;
            case R.id.stuep_exit_box:
                // With user_id "0", the exit row opens LoginPopPagerActivity with
                // R.anim.alpha_anim_in instead of showing a confirm dialog.
                if (AppConfig.sUserBean.user_id.equals("0")) {
                    ActivityUtil.next(this, LoginPopPagerActivity.class, null, 0, R.anim.alpha_anim_in, -1);
                } else {
                    showOKCancleDialog("确定退出吗？", "提示", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The in-memory user and the stored preferences are both reset to "0"
                            // before event 108 goes out, so any handler reading sUserBean sees the
                            // logged-out state.
                            AppConfig.sUserBean.user_id = "0";
                            AppConfig.sUserBean.user_token = "0";
                            UserSharedPreferences.getInstance(SetupPageActivity.this).setId_Token_Flag("0", "0", false);
                            dismissDiaglog();
                            EventManager.post(108, AppConfig.sUserBean);
                        }
                    });
                }

                break;
        }
    }

    /**
     * Handles PostEvent codes. Code 108 redraws both rows from sUserBean and the stored flag,
     * while 110 only sets the logout label; other codes are ignored.
     */
    public void onEventMainThread(PostEvent event) {
        switch (event.what) {
            case 108:
                initPageView();
                break;
            case 110:
                quit_login_lin.setText("退出当前账号");
                break;
        }
    }


    private class CacheTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            // The same folder that the clear-cache action deletes, so the size shown covers what
            // that action removes.
            File file = new File(AppConfig.PARENT_DIR + "/");
            long cacheSize = FileUtils.getFolderSize(file);
            return FileUtils.getFormatSize(cacheSize);
        }

        @Override
        protected void onPostExecute(String size) {
            super.onPostExecute(size);
            // onPostExecute runs on the main thread, so the TextView can be updated here.
            cache_size.setText(size);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the EventManager registration made in onCreate.
        EventManager.unregister(this);
    }
}
