package com.ralnoro.imlz_ishow.ui.activity.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.fastjson.JSON;
import com.ralnoro.imlz_ishow.R;
import com.ralnoro.imlz_ishow.bean.UserBean;
import com.ralnoro.imlz_ishow.config.AppConfig;
import com.ralnoro.imlz_ishow.data.ConstantDatum;
import com.ralnoro.imlz_ishow.presenter.VipOperPresenter;
import com.ralnoro.imlz_ishow.ui.activity.BaseActivity;
import com.ralnoro.imlz_ishow.ui.utils.ActivityUtil;
import com.ralnoro.imlz_ishow.ui.utils.EventManager;
import com.ralnoro.imlz_ishow.ui.utils.UserSharedPreferences;
import com.ralnoro.imlz_ishow.view.IView;
import com.victor.loading.rotate.RotateLoading;

import java.util.HashMap;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 *  登录弹层
 */
@ContentView(R.layout.activity_login_pop_pager)
public class LoginPopPagerActivity extends BaseActivity {
    @ViewInject(R.id.login_pop_main)
    private RelativeLayout login_pop_main;
    @ViewInject(R.id.rotateloading)
    private RotateLoading rotateloading;

    /**
     * There are two presenters so the connect result and the user-info result reach separate IView
     * callbacks. Both are created in onCreate and detached in onDestroy.
     */
    private VipOperPresenter connectPresenter = null;
    private VipOperPresenter getUserInfoPresenter = null;
    /**
     * These are kept as fields because the handler reads the QQ id and token from qq.getDb(), and
     * connectIView clears both accounts after a connect succeeds. Each stays null until its icon
     * is tapped.
     */
    private  Platform qq = null;
    private  Platform weibo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        connectPresenter = new VipOperPresenter(connectIView);
        getUserInfoPresenter = new VipOperPresenter(getUserInfoIView);

    }


    /**
     * 关闭按钮
     */
    @Event(R.id.pop_close_iv)
    private void clickPop_close_iv(View view){
        ActivityUtil.goBack(this, Activity.RESULT_OK, R.anim.alpha_anim_out);
    }

    /**
     * 点击QQ图标
     *
     * @param view  View
     */
    @Event(R.id.qq_login_pop)
    private void clickQQ_login_pop(View view) {
        // 获取QQ
        qq = ShareSDK.getPlatform(QQ.NAME);
        qq.SSOSetting(false);
        // showUser(null) asks the SDK for the current account's profile. Its result arrives
        // through the listener set below as onComplete with the profile map.
        qq.showUser(null);

        rotateloading.start();

        qq.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                // The profile map is handed to handler so the connect request starts from the
                // handler's thread. what 1 marks QQ.
                Message msg = new Message();
                msg.what = 1;
                msg.obj = hashMap;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                showToastMsg("授权失败");
                rotateloading.stop();
            }

            @Override
            public void onCancel(Platform platform, int i) {
                rotateloading.stop();
            }
        });
    }


    /**
     * 点击微信图标
     *
     * @param view  View
     */
    @Event(R.id.weixin_login_icon)
    private void clickWeixin_login_icon(View view) {
        // 获取微信
        final Platform wechat = ShareSDK.getPlatform(this, Wechat.NAME);
        wechat.SSOSetting(false);
        wechat.showUser(null);

        wechat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {

            }

            @Override
            public void onCancel(Platform platform, int i) {

            }
        });

        wechat.authorize();
    }



    /**
     * 点击微博的图标
     *
     * @param view
     */
    @Event(R.id.weibo_login_pop)
    private void clickWeibo_login_pop(View view){
        //获取微博
        weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
        weibo.SSOSetting(false);
        weibo.showUser(null);
        rotateloading.start();
        weibo.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Message msg = new Message();
                // what 2 marks Weibo. For this platform the handler takes the user id from this
                // map's "id" entry.
                msg.what = 2;
                msg.obj = hashMap;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                showToastMsg("授权失败");
                rotateloading.stop();
            }

            @Override
            public void onCancel(Platform platform, int i) {
                rotateloading.stop();
            }
        });
    }

    /**
     * 点击Login Box
     *
     * @param view  View
     */
    @Event(R.id.pop_login_box)
    private void clickPop_login_box(View view) {
        // 跳转登录页面
        ActivityUtil.next(this, LoginPageActivity.class, null, 100);
    }

    /**
     * 注册按钮 Box
     *
     * @param view  View
     */
    @Event(R.id.pop_reg_tv)
    private void clickPop_reg_tv(View view) {
        // 跳转注册页面
        ActivityUtil.next(this, RegisterPageActivity.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 106 from the login page also closes this popup.
        if (requestCode == 100 && resultCode == 106) {
            ActivityUtil.goBack(this);
        }
    }

    @Override
    public void onBackPressed() {
        // Back behaves exactly like the close button: RESULT_OK with the fade-out animation.
        ActivityUtil.goBack(this, Activity.RESULT_OK, R.anim.alpha_anim_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Both IViews are detached from their presenters when the activity is destroyed.
        if(connectPresenter != null){
            connectPresenter.removeIView();
        }
        if(getUserInfoPresenter != null){
            getUserInfoPresenter.removeIView();
        }
    }

    /**
     * Turns a platform's profile map into a connect request. The whole map is serialized to JSON
     * and sent with the id.
     */
    Handler handler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what){
                case 1:
                    String qqjson = JSON.toJSONString(msg.obj);
                    // QQ connects with the id and token stored in the platform database.
                    connectPresenter.connect(qq.getDb().getUserId(),qq.getDb().getToken(),ConstantDatum.QQ,qqjson);
                    break;
                case 2:
                    String weibojson = JSON.toJSONString(msg.obj);
                    // Weibo connects with the "id" from the profile map and no token. A map
                    // without "id" throws here.
                    String user_id = ((HashMap)msg.obj).get("id").toString();
                    connectPresenter.connect(user_id,null,ConstantDatum.WEIBO,weibojson);
                    break;
            }

        }
    };

    private IView connectIView = new IView() {
        @Override
        public void handleSuccess(Object object) {
            UserBean userbean = (UserBean) object;
            Log.i("===i","handleSuccess: "+userbean.toString());
            // The id and token are saved before the user-info request, because getUserInfoIView
            // reads the token back from preferences.
            UserSharedPreferences.getInstance(getApplicationContext()).setId_Token_Flag(userbean.user_id,userbean.user_token,true);
            getUserInfoPresenter.getUserInfo(userbean.user_id,userbean.user_token);
            // Removing the stored authorization means the next tap authorizes again rather than
            // reusing this account.
            if (qq != null){
                qq.removeAccount();
            }
            if (weibo != null){
                weibo.removeAccount();
            }
            rotateloading.stop();
        }

        @Override
        public void handleFailed(String msg) {
            showToastMsg(msg);
            rotateloading.stop();
        }
    };

    private IView getUserInfoIView = new IView() {
        @Override
        public void handleSuccess(Object object) {
            AppConfig.sUserBean = (UserBean)object;
            // The token in the profile response is replaced with the one saved at connect time.
            AppConfig.sUserBean.user_token = UserSharedPreferences.getInstance(getApplicationContext()).getUserToekn();
            // Events 110 and 106 carry the new user to other listeners before the popup closes.
            EventManager.post(110,AppConfig.sUserBean);
            EventManager.post(106,AppConfig.sUserBean);
            ActivityUtil.goBack(LoginPopPagerActivity.this, Activity.RESULT_OK, R.anim.alpha_anim_out);

        }

        @Override
        public void handleFailed(String msg) {
            Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_SHORT).show();
        }
    };
}
