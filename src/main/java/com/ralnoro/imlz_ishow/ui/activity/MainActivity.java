/*
 * Home screen where a bottom RadioGroup switches a CustomViewPager among four fragments built in
 * initPageEvent. On create it copies the stored user id and token into the shared
 * AppConfig.sUserBean. When neither is "0", it asks VipOperPresenter for the user's details. The
 * callback replaces sUserBean with the result, restores the stored token and posts the bean under
 * event code 106. The menu button opens login or filming depending on the stored id. Back must be
 * pressed twice within two seconds; the second press finishes every tracked activity and ends the
 * process.
 */
package com.ralnoro.imlz_ishow.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.ralnoro.imlz_ishow.R;
import com.ralnoro.imlz_ishow.bean.UserBean;
import com.ralnoro.imlz_ishow.config.AppConfig;
import com.ralnoro.imlz_ishow.presenter.VipOperPresenter;
import com.ralnoro.imlz_ishow.ui.activity.personal.FilmingPageActivity;
import com.ralnoro.imlz_ishow.ui.activity.personal.LoginPopPagerActivity;
import com.ralnoro.imlz_ishow.ui.adapter.HomeFragmentPagerAdapter;
import com.ralnoro.imlz_ishow.ui.fragment.HomeFindFragment;
import com.ralnoro.imlz_ishow.ui.fragment.HomeMineFragment;
import com.ralnoro.imlz_ishow.ui.fragment.HomePageFragment;
import com.ralnoro.imlz_ishow.ui.fragment.HomeThemeFragment;
import com.ralnoro.imlz_ishow.ui.utils.ActivityManageUtil;
import com.ralnoro.imlz_ishow.ui.utils.ActivityUtil;
import com.ralnoro.imlz_ishow.ui.utils.CommonUtility;
import com.ralnoro.imlz_ishow.ui.utils.EventManager;
import com.ralnoro.imlz_ishow.ui.utils.UserSharedPreferences;
import com.ralnoro.imlz_ishow.ui.widget.CustomViewPager;
import com.ralnoro.imlz_ishow.view.IView;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * @类描述：视频首页
 * @功能描述：
 */
@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    //实例的定义,声明和我们在xml文件定义的
    @ViewInject(R.id.home_radio_group)
    RadioGroup rgHomeGroup;
    @ViewInject(R.id.home_page)
    RadioButton rbHomePage;
    @ViewInject(R.id.home_viewpager)
    CustomViewPager mCustomViewPager;

    /**
     * List order fixes the pager indexes 0 to 3 that onCheckedChanged selects: page, theme, find,
     * mine.
     */
    private ArrayList<Fragment> mFragmentsList;

    //页面退出
    private long lastTime;
    //用户信息 获取
    VipOperPresenter getUserInfoPresenter = null;
    /**
     * Receives results from getUserInfoPresenter; it is detached in onDestroy through removeIView.
     */
    private IView getUserInfoIView = new IView() {

        @Override
        public void handleSuccess(Object o) {
            AppConfig.sUserBean = (UserBean) o;
            // The fetched bean gets the token kept in preferences, overwriting whatever token
            // field it arrived with.
            AppConfig.sUserBean.user_token = UserSharedPreferences.getInstance(getApplicationContext()).getUserToekn();
            // Broadcasts the updated bean through EventManager under event code 106.
            EventManager.post(106, AppConfig.sUserBean);
        }
        @Override
        public void handleFailed(String errorMsg) {
            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //沉浸状态栏 设置透明状态栏
        CommonUtility.toActionBar(this);

        // Id and token are written into the shared bean before the check below. "0" is treated as
        // the logged-out value both there and in startMenu.
        AppConfig.sUserBean.user_id = UserSharedPreferences.getInstance(getApplicationContext()).getUserId();
        AppConfig.sUserBean.user_token = UserSharedPreferences.getInstance(getApplicationContext()).getUserToekn();

        //用户获取信息
        getUserInfoPresenter = new VipOperPresenter(getUserInfoIView);
        //已登录时获取用户信息
        if(!AppConfig.sUserBean.user_id.equals("0") && !AppConfig.sUserBean.user_token.equals("0")){
            // The result is delivered to getUserInfoIView, which stores it in AppConfig.sUserBean.
            getUserInfoPresenter.getUserInfo(AppConfig.sUserBean.user_id, AppConfig.sUserBean.user_token);
        }
        initPageEvent();
    }

    /***
     * 初始化底部导航按钮点击事件
     */
    public void initPageEvent() {
        // The listener is attached before setChecked. If setChecked triggers it, onCheckedChanged
        // does nothing because mFragmentsList is still null; setCurrentItem(0) below selects the
        // first page instead.
        rgHomeGroup.setOnCheckedChangeListener(this);
        rbHomePage.setChecked(true);
        mFragmentsList = new ArrayList<Fragment>();
        //主页
        mFragmentsList.add(new HomePageFragment());
        //主题
        mFragmentsList.add(new HomeThemeFragment());
        //发现
        mFragmentsList.add(new HomeFindFragment());
        //我的
        mFragmentsList.add(new HomeMineFragment());
        //当前页面显示
        mCustomViewPager = (CustomViewPager) findViewById(R.id.home_viewpager);
        // The adapter receives the four fragments in the order added above.
        mCustomViewPager.setAdapter(new HomeFragmentPagerAdapter(
                getSupportFragmentManager(), mFragmentsList));
        //默认页面显示第一页
        mCustomViewPager.setCurrentItem(0);
    }

    @Event(value = R.id.menu)
    private void startMenu(View view) {
        //判断是否已经登陆
        if (UserSharedPreferences.getInstance(getApplicationContext()).getUserId().equals("0")) {
            // A stored id of "0" opens the login page instead of filming; both start with the
            // alpha fade-in animation.
            ActivityUtil.next(MainActivity.this, LoginPopPagerActivity.class, null, 0, R.anim.alpha_anim_in, -1);
        } else {
            //点击拍摄新主题
            ActivityUtil.next(MainActivity.this, FilmingPageActivity.class, null, 0, R.anim.alpha_anim_in, -1);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Ignores changes until the pager and the fragment list exist, then maps each radio id to
        // its fragment's pager index.
        if (mCustomViewPager != null && mFragmentsList != null && mFragmentsList.size() > 0) {
            if (checkedId == R.id.home_page) {
                mCustomViewPager.setCurrentItem(0);
            } else if (checkedId == R.id.home_theme) {
                mCustomViewPager.setCurrentItem(1);
            } else if (checkedId == R.id.home_find) {
                mCustomViewPager.setCurrentItem(2);
            } else if (checkedId == R.id.home_mine) {
                mCustomViewPager.setCurrentItem(3);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onBackPressed() {
        boolean isQuit = false;
        // 与上次点击返回键时刻作差
        long currentTime = System.currentTimeMillis();
        // lastTime starts at 0, so the first press always shows the toast. A second press 1500 ms
        // later gives a gap under 2000 and quits. One 2500 ms later only resets lastTime and shows
        // the toast again.
        if ((currentTime - lastTime) < 2000) {
            //两次按键时间间隔小于2000毫秒，则退出
            isQuit = true;
        } else {
            // 更新lastTime
            //如果两次按键时间间隔大于2000毫秒，则不退出
            Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
            lastTime = currentTime;
        }
        if (isQuit) {
            try {
                // 退出
                ActivityManageUtil.getActivityManager().popAllActivity();
                System.exit(0);
                android.os.Process.killProcess(android.os.Process.myPid());
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches getUserInfoIView from the presenter created in onCreate.
        if(getUserInfoPresenter != null) {
            getUserInfoPresenter.removeIView();
        }
    }
}
