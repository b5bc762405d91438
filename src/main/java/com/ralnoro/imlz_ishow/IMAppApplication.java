/*
 * Sets up process-wide state when the app process starts. onCreate records the singleton,
 * configures the xUtils library and shared image options, and opens the region database. It then
 * prepares the picture, video and theme folders, loads the stored user id and token into
 * AppConfig, and initialises the sharing and recording SDKs. Release builds then add Bugly upgrade
 * handling and a default uncaught-exception handler, while debug builds install LeakCanary. The
 * static helpers read the singleton and return null or false until onCreate has run, and
 * showToastMsg reuses one shared Toast.
 */
package com.ralnoro.imlz_ishow;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.ralnoro.imlz_ishow.bean.UserBean;
import com.ralnoro.imlz_ishow.config.AppConfig;
import com.ralnoro.imlz_ishow.db.RegionDb;
import com.ralnoro.imlz_ishow.ui.activity.MainActivity;
import com.ralnoro.imlz_ishow.ui.utils.AndroidUtils;
import com.ralnoro.imlz_ishow.ui.utils.LogTool;
import com.ralnoro.imlz_ishow.ui.utils.PackageUtils;
import com.ralnoro.imlz_ishow.ui.utils.UnCatchHandler;
import com.ralnoro.imlz_ishow.ui.utils.UserSharedPreferences;
import com.squareup.leakcanary.LeakCanary;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.yixia.camera.demo.service.AssertService;
import com.yixia.camera.demo.util.ScreenUtils;
import com.yixia.weibo.sdk.VCamera;
import com.yixia.weibo.sdk.util.FileUtils;
import com.yixia.weibo.sdk.util.ToastUtils;

import java.io.File;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * AppApplication
 */
public class IMAppApplication extends Application {
    /**
     * Set in onCreate and null before that; the static helpers test it to decide whether the app
     * has been initialised.
     */
    private static IMAppApplication application = null;

    /**
     * Returns null if called before onCreate has run.
     */
    public static IMAppApplication getInstance() {
        return application;
    }

    /**
     * Created on the first showToastMsg call and then reused, so a new message replaces the text
     * of the same Toast rather than creating another.
     */
    private Toast generalToast;
    public ImageOptions imageOptions;
    public RegionDb regionDb;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any other setup, so getInstance and the static helpers see a non-null
        // instance from here on.
        application = this;
        x.Ext.init(this);
        x.Ext.setDebug(false); // 是否输出debug日志
        initImageOptions();
        regionDb = RegionDb.getInstance();

        initPictureDefaultPath();
        initSharedPreferences();
        initRecordeVideo();
        initFolder();

        AndroidUtils.init(getApplicationContext());

        ShareSDK.initSDK(this);

        // Release builds (AppConfig.DEBUG false) get Bugly and the custom uncaught-exception
        // handler; debug builds get LeakCanary instead, and one branch excludes the other.
        if (!AppConfig.DEBUG) {
            initBugly();
            Thread.setDefaultUncaughtExceptionHandler(new UnCatchHandler());
        } else {
            if (LeakCanary.isInAnalyzerProcess(this)) {
                // This process is dedicated to LeakCanary for heap analysis.
                // You should not init your app in this process.
                return;
            }
            LeakCanary.install(this);
        }
    }

    /**
     * Builds a fresh UserBean holding only the stored user id and token, leaving every other field
     * at its empty-string default, and publishes it as AppConfig.sUserBean.
     */
    private void initSharedPreferences() {
        final UserBean bean = new UserBean();
        bean.user_id = UserSharedPreferences.getInstance(getApplicationContext()).getUserId();
        bean.user_token = UserSharedPreferences.getInstance(getApplicationContext()).getUserToekn();
        AppConfig.sUserBean = bean;
    }

    /**
     * 设置默认的图片加载配置
     */
    private void initImageOptions() {
        // Images are centre-cropped, the in-memory cache is skipped and failed_to_load is shown on
        // failure; built once and shared through the public field.
        imageOptions = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setUseMemCache(false)
                // 设置加载失败后的图片
                .setFailureDrawableId(R.drawable.failed_to_load)
                .build();
    }

    /**
     * 初始化拍摄或选择的照片存储路径
     */
    private void initPictureDefaultPath() {
        // The file name is the current time in milliseconds plus .jpg; it is computed once per
        // process start, so DEFAULT_IMAGE_URI names the same file throughout this run.
        final File file = new File(Environment.getExternalStorageDirectory(), "/tmp/" + System.currentTimeMillis() + ".jpg");
        // Only the parent folder is created; the jpg itself is not written here.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        AppConfig.DEFAULT_IMAGE_URI = Uri.fromFile(file);
    }

    /**
     * 显示消息
     *
     * @param msg 要显示的消息
     */
    public void showToastMsg(String msg) {
        // The Toast is created even when this call then returns without showing anything.
        if (generalToast == null) {
            generalToast = Toast.makeText(this, "", Toast.LENGTH_LONG);
            generalToast.setGravity(Gravity.CENTER, 0, 0);
        }
        // Nothing is shown for a null or empty message, or while PackageUtils reports this package
        // as running in the background.
        if (TextUtils.isEmpty(msg) || PackageUtils.isBackgroundRunning(this, getPackageName())) {
            return;
        }
        generalToast.setText(msg);
        generalToast.show();
    }

    /**
     * Sets the recording SDK cache path and log mode before calling VCamera.initialize, then
     * starts AssertService and hands this context to ScreenUtils through its static field.
     */
    private void initRecordeVideo() {
        /** 配置录制SDK */
        /** 设置视频缓存路径 */
        VCamera.setVideoCachePath(AppConfig.VIDEO_DIR);
        /** 开启log输出,ffmpeg输出到logcat */
        VCamera.setDebugMode(AppConfig.LOG);
        /** 初始化拍摄SDK，必须 */
        VCamera.initialize(this);

        startService(new Intent(this, AssertService.class));
        ScreenUtils.context = this;
    }

    /**
     * @return 视频的GIF动图缓存目录
     */
    public static File getGifCacheDirectory() {
        // Returns null until onCreate has set the singleton; otherwise wraps
        // AppConfig.VIDEO_GIFS_DIR without creating the directory.
        if (application != null)
            return new File(AppConfig.VIDEO_GIFS_DIR);
        return null;
    }

    /**
     * @return 视频的缩略图缓存目录
     */
    public static File getThumbCacheDirectory() {
        // Same rule as getGifCacheDirectory, using AppConfig.VIDEO_THUMB_DIR.
        if (application != null)
            return new File(AppConfig.VIDEO_THUMB_DIR);
        return null;
    }

    /**
     * @return 当前可用空间是否满足录制条件
     */
    public static boolean isAvailableSpace() {
        // Before onCreate has run this returns false without showing any toast.
        if (application != null) {
            final double avspace = FileUtils.showFileAvailable(application);
            // A reading of 150 from showFileAvailable shows the record_check_available_faild toast
            // with 200 filled in and returns false, while 250 returns true silently.
            if (avspace < 200) {
                ToastUtils.showToast(application, application.getString(R.string.record_check_available_faild, 200));
            } else {
                return true;
            }
        }
        return false;
    }

    /** 初始化文件夹 */
    public boolean initFolder() {
        /** 创建主题编辑目录 */
        final File editDir = new File(AppConfig.THEME_EDIT_DIR);
        // mkdir creates only the last level, so each directory appears only if its parent already
        // exists; the results are not checked and do not affect the return value.
        if (!editDir.exists()) {
            editDir.mkdir();
        }
        final File faceDir = new File(AppConfig.THEME_EDIT_FACE_DIR);
        if (!faceDir.exists()) {
            faceDir.mkdir();
        }
        final File videoDir = new File(AppConfig.THEME_EDIT_VIDEO_DIR);
        if (!videoDir.exists()) {
            videoDir.mkdir();
        }
        // Stays false if unzipping fails or throws; onCreate ignores the result, but a caller can
        // use it to learn whether the face resources are in place.
        boolean isUnzipSuc = false;
        try {
            // Names are appended to THEME_TEP_DIR by plain concatenation, so that path must end
            // with a separator.
            final File fileres = new File(AppConfig.THEME_TEP_DIR + "res");
            final File fileblue = new File(AppConfig.THEME_TEP_DIR + "face_blue.bin");
            final File filepink = new File(AppConfig.THEME_TEP_DIR + "face_pink.bin");
            // If any of the three entries is missing, FaceRes.zip is unpacked into THEME_TEP_DIR;
            // if all three exist, nothing is unpacked and the result is true.
            if (!fileres.exists() || !fileblue.exists() || !filepink.exists()) {
                final boolean ret = com.ralnoro.imlz_ishow.ui.utils.FileUtils.unZip(getApplicationContext(),
                        "FaceRes.zip", AppConfig.THEME_TEP_DIR);
                if (ret) {//解压成功
                    isUnzipSuc = true;
                    LogTool.d("FaceRes unzip success");
                }
            } else {
                isUnzipSuc = true;
            }
        } catch (Exception e) {
            // Any exception leaves isUnzipSuc false; only the stack trace is printed.
            e.printStackTrace();
        }
        return isUnzipSuc;
    }

    /** 初始化集成bugly */
    private void initBugly() {
        // 设置是否开启自动初始化
        Beta.autoInit = true;
        // 设置是否开启自动检查更新
        Beta.autoCheckUpgrade = true;
        // 第一次检查更新的延迟时间，单位是毫秒
        Beta.initDelay = 1000;
        /** 设置通知栏大图标 */
        Beta.largeIconId = R.drawable.ic_launcher;
        /** 设置状态栏小图标 */
        Beta.smallIconId = R.drawable.ic_launcher;
        /** 设置更新弹窗默认展示的banner */
        Beta.defaultBannerId = R.drawable.ic_launcher;
        /** 设置sd卡的Download为更新资源存储目录 */
        Beta.storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        /** App在后台，更新滞留界面*/
        Beta.showInterruptedStrategy = true;
        // Adds MainActivity to the activities where upgrade prompts may be shown.
        Beta.canShowUpgradeActs.add(MainActivity.class);
        // 这里实现SDK初始化，appId替换成你的在Bugly平台申请的appId
        // 调试时，将第三个参数改为true
        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", AppConfig.RELEASE_DEBUG);
    }
}
