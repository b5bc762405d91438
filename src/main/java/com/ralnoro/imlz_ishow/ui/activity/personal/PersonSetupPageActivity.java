/*
 * Shows a user profile screen in one of two modes, chosen in onCreate by comparing
 * AppConfig.sUserBean.user_id with AppConfig.USER_ID. When they differ, the UserBean passed in the
 * intent is shown read-only. Otherwise the profile is fetched through getUserInfoPresenter and the
 * user can change avatar, nickname, signature, gender and address, then save through
 * saveUserPresenter. modifyUserInfo stores nick_name, user_signature and imagePath in fields, and
 * the save callback reads them back to update AppConfig.sUserBean and post event 103.
 * onBackPressed compares the form against mUserBean and checks flag to decide whether to ask
 * before leaving.
 */
package com.ralnoro.imlz_ishow.ui.activity.personal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralnoro.imlz_ishow.IMAppApplication;
import com.ralnoro.imlz_ishow.R;
import com.ralnoro.imlz_ishow.bean.UserBean;
import com.ralnoro.imlz_ishow.config.AppConfig;
import com.ralnoro.imlz_ishow.presenter.VipOperPresenter;
import com.ralnoro.imlz_ishow.ui.activity.BaseActivity;
import com.ralnoro.imlz_ishow.ui.utils.ActivityUtil;
import com.ralnoro.imlz_ishow.ui.utils.CommonUtility;
import com.ralnoro.imlz_ishow.ui.utils.EventManager;
import com.ralnoro.imlz_ishow.ui.widget.CircleImageView;
import com.ralnoro.imlz_ishow.ui.widget.MyCityPicker;
import com.ralnoro.imlz_ishow.view.IView;
import com.yongchun.library.view.ImageSelectorActivity;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 用户个人资料页 界面
 * 用户点击查看对方基本资料，或者进入基本信息编辑
 */
@ContentView(R.layout.activity_person_setup_page)
public class PersonSetupPageActivity extends BaseActivity {

    @ViewInject(R.id.header_setup_iv)
    CircleImageView header_setup_iv;			//头像控件

    @ViewInject(R.id.et_nick_name)
    EditText et_nick_name;				        //昵称EditText


    @ViewInject(R.id.et_sign)
    EditText et_sign;				        //个性签名

    @ViewInject(R.id.iv_right_arrow)//右侧箭头
    ImageView iv_right_arrow;

    @ViewInject(R.id.tv_address)
    TextView tv_address;	    //地址控件

    @ViewInject(R.id.tv_head)
    TextView tv_head;	    //头像标题控件

    @ViewInject(R.id.radioMale)//男
    RadioButton radioMale;
    @ViewInject(R.id.radioFemale)//女
    RadioButton radioFemale;

    @ViewInject(R.id.ll_address)//地址，重新设置样式
            LinearLayout ll_address;
    @ViewInject(R.id.lin_et_nick_name)
            LinearLayout lin_et_nick_name;
    @ViewInject(R.id.lin_et_sign)
            LinearLayout lin_et_sign;
    @ViewInject(R.id.radioGroup)
            RadioGroup radioGroup;

    @ViewInject(R.id.ll_header_setup)//头像，重新设置样式
            LinearLayout ll_header_setup;


    /**
     * 保存用户编辑用户资料相关Presenter
     */
    private VipOperPresenter saveUserPresenter = null;
    /**
     * 从服务端获取展示当前用户详情相关Presenter
     */
    private VipOperPresenter getUserInfoPresenter = null;

    private static final int IMAGE = 1;// 调用图库

    /**
     * Stays "" until the image selector returns a path; the save callback only replaces user_image
     * when it is non-empty.
     */
    private String imagePath = "";//图片路径

    private String nick_name = "";//昵称
    private String user_signature= "";//个签

    /**
     * In read-only mode this comes from the intent; in edit mode it stays null until getUserInfo
     * succeeds, and onBackPressed treats null as nothing to lose.
     */
    private UserBean mUserBean;//用户实体类

    /**
     * Set only in modifyUserInfo and never cleared, so after any save attempt, successful or not,
     * back is no longer intercepted.
     */
    private boolean flag ;//标志位，true表示编辑过返回时不做提醒，否则返回时提醒放弃编辑


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtility.toActionBar(this);
        saveUserPresenter = new VipOperPresenter(saveUserIView);
        getUserInfoPresenter = new VipOperPresenter(getUserInfoIView);

        // Ids differ: read-only view of the bean passed by the caller, with every edit control
        // disabled or made unclickable.
        if (!AppConfig.sUserBean.user_id.equals(AppConfig.USER_ID)) {  //用户点击查询对方基本资料
            initTitleBar("基本信息资料");
            // initData dereferences this bean, so the caller must supply the "userBean" extra.
            mUserBean = (UserBean) getIntent().getSerializableExtra("userBean");
            initData(mUserBean);

            //修改成只能查看对方资料
            tv_head.setText("头像");
            header_setup_iv.setClickable(false);
            et_nick_name.setFocusable(false);
            iv_right_arrow.setVisibility(View.INVISIBLE);//去掉箭头
            radioMale.setEnabled(false);//设置false可以禁止性别选择
            radioFemale.setEnabled(false);
            lin_et_nick_name.setClickable(false) ;//设置不可点击，修改样式
            lin_et_sign.setClickable(false) ;//设置不可点击，修改样式

            // The placeholder text only replaces an empty signature; a non-empty one was already
            // set by initData.
            if(TextUtils.isEmpty(mUserBean.user_signature)){
                et_sign.setText("Ta很懒什么都没有说");
            }
            et_sign.setFocusable(false);
            ll_address.setClickable(false);//设置不可点击

        } else if (AppConfig.sUserBean.user_id.equals(AppConfig.USER_ID)) {
            getUserInfoPresenter.getUserInfo(AppConfig.sUserBean.user_id, AppConfig.sUserBean.user_token);
            initTitleBar("编辑个人资料", "完成", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    modifyUserInfo();
                }
            });
        }
    }

    /**
     * 初始化基本信息
     *
     * @param user 要显示的用户信息
     */
    private void initData(UserBean user) {
        // The avatar is bound twice; the second bind, with the application-wide image options, is
        // the one that finally applies.
        x.image().bind(header_setup_iv, user.user_image);
        et_nick_name.setText(user.user_nick_name);
        // Gender "1" checks male and "2" checks female; any other value leaves both buttons
        // unchecked.
        if (user.user_gender.equals("1")) {//男
            radioMale.setChecked(true);
        }
        if (user.user_gender.equals("2")) {//女
            radioFemale.setChecked(true);
        }
        tv_address.setText(user.user_location);
        et_sign.setText(user.user_signature);
        x.image().bind(header_setup_iv, user.user_image, IMAppApplication.getInstance().imageOptions);
    }

    /**
     * 修改保存当前用户的基本信息
     */
    private void modifyUserInfo() {
        nick_name = et_nick_name.getText().toString();
        String sex ;
        // An unchecked group is saved as "2", so a profile with no gender selected is submitted as
        // female.
        if (radioMale.isChecked()) {
            sex = "1";
        } else {
            sex =  "2";
        }

        String address = tv_address.getText().toString();
        //个性签名的获取和保存
        user_signature = et_sign.getText().toString();
        // Saving is asynchronous; the result arrives in saveUserIView. The image path is the local
        // file chosen in onActivityResult, trimmed, or "" when no new avatar was picked.
        saveUserPresenter.saveUser(AppConfig.sUserBean.user_token, nick_name, sex, address, user_signature,imagePath.trim());
        showLoadingDialog();

        flag = true;//设置编辑标志位为true，不需提醒放弃编辑
    }

    /**
     * 点击头像跳转相册或照相
     *
     * @param view
     */
    @Event(R.id.header_setup_iv)
    private void clickHeader_Setup_Iv(View view) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.diglog_header_setup, null);
        // Full-width popup anchored to the bottom; each of its three buttons dismisses it after
        // acting.
        final PopupWindow window = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        window.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        // 设置弹出窗体的动画效果
        window.setAnimationStyle(R.style.mypopwindow_anim_style);
        // 在底部显示
        window.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);

        //相机的点击事件
        LinearLayout camera = (LinearLayout) popupView.findViewById(R.id.camera);

        //图片的点击事件
        LinearLayout picture = (LinearLayout) popupView.findViewById(R.id.picture);

        //取消按钮的点击
        LinearLayout cancle_popwindow = (LinearLayout) popupView.findViewById(R.id.cancle_popwindow);

        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The captured and cropped photo comes back through onActivityResult.
                ImageSelectorActivity.startForCamera(PersonSetupPageActivity.this, true);
                window.dismiss();
            }
        });

        picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int maxSelectNum = 1;
                int mode = 2;//单选模式
                boolean isShow = true;//是否显示相机
                boolean isPreview = true;//是否显示预览
                boolean isCrop = true;//是否裁剪
                // Single selection of one image, with camera entry, preview and cropping; the
                // chosen path returns through onActivityResult.
                ImageSelectorActivity.startForImages(PersonSetupPageActivity.this, maxSelectNum, mode, isShow, isPreview, isCrop);
                window.dismiss();
            }

        });

        //取消按钮的点击事件
        cancle_popwindow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
    }

    /**
     * 点击地址跳转 弹出框
     *
     * @param view
     */
    @Event(R.id.ll_address)
    private void clickLl_address(View view) {
        MyCityPicker cityPicker = new MyCityPicker.Builder(this)
                .textSize(20)
                .textColor(Color.parseColor("#333333"))//修改item字体颜色
                .provinceCyclic(true)
                .cityCyclic(false)
                .districtCyclic(false)
                .visibleItemsCount(7)
                .itemPadding(10)
                .build();
        cityPicker.show();
        cityPicker.setOnCityItemClickListener(new MyCityPicker.OnCityItemClickListener() {
            @Override
            public void onSelected(String... citySelected) {
                String province = citySelected[0];
                String city = citySelected[1];
                String district = citySelected[2];
                String code = citySelected[3];

                // For example, a city "A" and district "B" give the text "A\nB". That string is
                // sent on save and compared with user_location in onBackPressed.
                tv_address.setText(citySelected[1] + "\n" + citySelected[2]);
            }

        });
    }

    /**
     * 点击个性签名布局 加载输入框和光标
     * @param view
     */
    @Event(R.id.lin_et_sign)
    private void clickLin_et_sign(View view){
        // The cursor moves to the end before focus, so typing appends to the existing text.
        et_sign.setSelection(et_sign.getText().length()); //设置光标在最后
        et_sign.requestFocus();//聚集焦点
        InputMethodManager imm =(InputMethodManager)et_sign.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput hides the keyboard if it is already showing and shows it otherwise.
        imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);  //切换软键盘显示
    }

    /**
     * 点击昵称布局 加载输入框和光标
     * @param view
     */
    @Event(R.id.lin_et_nick_name)
    private void clickLin_et_nick_name(View view){
        et_nick_name.setSelection(et_nick_name.getText().length()); //设置光标在最后
        et_nick_name.requestFocus();//聚集焦点
        InputMethodManager imm =(InputMethodManager)et_nick_name.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);  //切换软键盘显示

    }
    /**
     * 选择完图片回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and other request codes are ignored. Album (66) and camera (67) are
        // handled the same way, using only the first returned path.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 66://打开相册
                    //获取图片列表
                    ArrayList<String> images = (ArrayList<String>) data.getSerializableExtra("outputList");
                    if (images != null && !TextUtils.isEmpty(images.get(0))) {
                        imagePath = images.get(0);
                        // The preview shows the local file at once, but it is uploaded only when
                        // the user taps finish.
                        x.image().bind(header_setup_iv, imagePath);
                    }
                    break;

                case 67://打开相机
                    ArrayList<String> images1 = (ArrayList<String>) data.getSerializableExtra("outputList");
                    if (images1 != null && !TextUtils.isEmpty(images1.get(0))) {
                        imagePath = images1.get(0);
                        x.image().bind(header_setup_iv, imagePath);
                    }
                    break;
            }
        }
    }

    /**
     * 当对方资料或者自己的资料更新的时候返回不需要提示编辑资料
     */
    @Override
    public void onBackPressed() {
        // In read-only mode back always leaves without a prompt.
        if(!AppConfig.sUserBean.user_id.equals(AppConfig.USER_ID)){
            super.onBackPressed();  //查看对方资料返回
            return;
        }
        // && binds tighter than ||, so back leaves directly when mUserBean is null or all three
        // texts match it. Gender and avatar are not compared, so changing only those leaves with
        // no prompt.
        if(mUserBean == null
                || et_sign.getText().toString().equals(mUserBean.user_signature)
                && et_nick_name.getText().toString().equals(mUserBean.user_nick_name)
                && tv_address.getText().toString().equals(mUserBean.user_location)){
            super.onBackPressed();  //自己的资料没有更新的时候返回
        }else if (!flag){ //自己的资料更新的时候返回要提示是否进行放弃编辑
            // Unsaved edits with no save attempt: the confirm dialog's OK button runs
            // onClickListener below.
            showOKCancleDialog("确定放弃此次编辑？","提示",onClickListener);
        }else{  //已经完成编辑
            super.onBackPressed();
        }
    }
    //弹窗的监听器
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Confirming leaves through ActivityUtil and then closes the dialog.
            ActivityUtil.goBack(PersonSetupPageActivity.this);
            dismissDiaglog();
        }
    };

    /**
     * 保存修改用户资料相关内容界面回调
     */
    private IView saveUserIView = new IView() {
        @Override
        public void handleSuccess(Object object) {
            // Nickname and signature come from the fields captured when save was pressed, but the
            // address is read from the view when the answer arrives.
            AppConfig.sUserBean.user_nick_name = nick_name;
            if (!imagePath.equals("")) {
                AppConfig.sUserBean.user_image = imagePath;
            }
            AppConfig.sUserBean.user_signature  = user_signature;
            //用户地址信息
            AppConfig.sUserBean.user_location = tv_address.getText().toString();
            // Event 103 hands the updated global bean to other subscribers.
            EventManager.post(103, AppConfig.sUserBean);
            stopLoadingDialog();
        }

        @Override
        public void handleFailed(String message) {
            // On failure AppConfig.sUserBean is left unchanged, although flag is already true.
            stopLoadingDialog();
            showToastMsg(message);
        }
    };

    /**
     * 获取展示当前用户个人基本信息资料的界面回调
     */
    private IView getUserInfoIView = new IView() {
        @Override
        public void handleSuccess(Object object) {
            // The fetched bean fills the form and becomes the baseline for the back-press
            // comparison.
            mUserBean = (UserBean) object;
            initData(mUserBean);
        }

        @Override
        public void handleFailed(String message) {
            showToastMsg(message);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both presenters are detached from their callbacks when the activity is destroyed.
        if (saveUserPresenter != null) {
            saveUserPresenter.removeIView();
        }
        if (getUserInfoPresenter != null) {
            getUserInfoPresenter.removeIView();
        }
    }
}
