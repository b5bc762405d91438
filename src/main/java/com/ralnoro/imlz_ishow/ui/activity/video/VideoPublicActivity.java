/*
 * Lets the user publish a recorded video or save it as a draft. onCreate reads the video path,
 * cover path and optional theme from the intent, gets the duration from FFmpeg's JSON info, and
 * shows the cover. Publishing passes the data to VideoOperPresenter with publicVideoIview as the
 * callback, then returns to MainActivity. Upload progress goes from onLoading through
 * sendUpdateMsg and the handler into PublilcVideoHelper's notification. Saving a draft copies the
 * video and cover into the draft directory and inserts or updates a TBVideoDraft row, and a new
 * cover chosen elsewhere comes back through onActivityResult.
 */
package com.ralnoro.imlz_ishow.ui.activity.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.ralnoro.imlz_ishow.R;
import com.ralnoro.imlz_ishow.bean.FFmpegVideoInfo;
import com.ralnoro.imlz_ishow.bean.ThemeBean;
import com.ralnoro.imlz_ishow.bean.Topics;
import com.ralnoro.imlz_ishow.bean.ZanVideoBean;
import com.ralnoro.imlz_ishow.config.AppConfig;
import com.ralnoro.imlz_ishow.db.RegionDb;
import com.ralnoro.imlz_ishow.db.tables.TBVideoDraft;
import com.ralnoro.imlz_ishow.presenter.VideoOperPresenter;
import com.ralnoro.imlz_ishow.ui.activity.BaseActivity;
import com.ralnoro.imlz_ishow.ui.activity.MainActivity;
import com.ralnoro.imlz_ishow.ui.utils.ActivityUtil;
import com.ralnoro.imlz_ishow.ui.utils.CommonUtility;
import com.ralnoro.imlz_ishow.ui.utils.EventManager;
import com.ralnoro.imlz_ishow.ui.utils.LogTool;
import com.ralnoro.imlz_ishow.ui.utils.PublilcVideoHelper;
import com.ralnoro.imlz_ishow.view.IViewLoading;
import com.yixia.videoeditor.adapter.UtilityAdapter;
import com.yongchun.library.view.ImageSelectorActivity;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.xutils.DbManager;
import org.xutils.common.util.FileUtil;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 发布视频界面
 */
@ContentView(R.layout.activity_theme_public)
public class VideoPublicActivity extends BaseActivity {

    /**
     * Its text names the video both when publishing and when saving a draft; text that is blank
     * after trimming falls back to the app name, otherwise the untrimmed text is used.
     */
    @ViewInject(R.id.et_public_words)
    EditText editText;
    @ViewInject(R.id.iv_cover)
    ImageView iv_cover;

    /**
     * Required: onCreate closes the screen when this extra is empty.
     */
    private String mPath;
    /**
     * Starts as the intent's capture frame and is replaced when a cover is picked in
     * onActivityResult.
     */
    private String mCoverPath;
    /**
     * May be null, in which case publishing sends an empty theme id.
     */
    private ThemeBean mThemeBean;
    /**
     * Duration in milliseconds; stays 0 when FFmpeg returns no info or no duration.
     */
    private int mDuration = 0;

    // 上传视频的控制层
    private VideoOperPresenter videoOperPresenter = null;
    /**
     * Blocks a second publish while one is running; only handleSuccess or handleFailed clears it.
     */
    private boolean isPublicing = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtility.toActionBar(this);
        initTitleBar("发布", "存草稿", rightClick);
        mPath = getIntent().getStringExtra("path");
        mCoverPath = getIntent().getStringExtra("capture");
        mThemeBean = (ThemeBean) getIntent().getSerializableExtra("VIDEO_THEME_OBJECT");

        // Returns right after going back, so the presenter is never created and onDestroy must
        // check it for null.
        if (StringUtils.isEmpty(mPath)) {
            showToastMsg("视频地址缺失");
            ActivityUtil.goBack(this);
            return;
        }
        String info = UtilityAdapter.FFmpegVideoGetInfo(mPath);
        FFmpegVideoInfo fFmpegVideoInfo = null;
        if (!TextUtils.isEmpty(info)) {
            fFmpegVideoInfo = JSON.parseObject(info, FFmpegVideoInfo.class);
        }
        // Seconds as text become whole milliseconds, e.g. "12.3456" gives 12345.6 and the int cast
        // truncates it to 12345.
        if (null != fFmpegVideoInfo && !TextUtils.isEmpty(fFmpegVideoInfo.duration)) {
            mDuration = (int) (Float.parseFloat(fFmpegVideoInfo.duration) * 1000);
        }
        LogTool.d("fFmpegVideoInfo:" + fFmpegVideoInfo);

        // Built without a view; the callback goes to each publishVideo call instead.
        videoOperPresenter = new VideoOperPresenter(null);
        setThumbView();
    }

    /**
     * Memory cache is off, so each bind reads the cover from its path again rather than from a
     * cached bitmap.
     */
    private void setThumbView() {
        if (!TextUtils.isEmpty(mCoverPath)) {
            ImageOptions imageOptions = new ImageOptions.Builder().setUseMemCache(false).setImageScaleType(ImageView.ScaleType.FIT_XY).build();
            x.image().bind(iv_cover, mCoverPath, imageOptions);
        }
    }

    // 发布视频
    @Event(value = R.id.btn_public)
    private void publicVideo(View view) {
        // Validation runs first, so a missing file shows its toast even while an upload is in
        // progress.
        if (checkVideoAndCover() && !isPublicing) {
            isPublicing = true;
            // The helper is set up and its notification shown before the upload starts, so
            // progress messages have a notification to update.
            PublilcVideoHelper.getInstance().init(mPath, mCoverPath);
            PublilcVideoHelper.getInstance().showNotification();
            String theme_id = "";
            if (null != mThemeBean && !TextUtils.isEmpty(mThemeBean.theme_id)) {
                theme_id = mThemeBean.theme_id;
            }
            Topics topics = new Topics();
            topics.topic_ids = "";

            ZanVideoBean zanVideoBean = new ZanVideoBean();
            zanVideoBean.video_cat_id = "";
            zanVideoBean.video_name = !TextUtils.isEmpty(editText.getText().toString().trim()) ? editText.getText().toString() : getString(R.string.app_name);
            zanVideoBean.video_time = String.valueOf(mDuration);
            zanVideoBean.video_url = "";
            zanVideoBean.file_video = mPath;
            zanVideoBean.share_image = "";
            zanVideoBean.file_share = mCoverPath;

            // Category, remote URL and share image are sent empty; only the local video and cover
            // files are uploaded.
            videoOperPresenter.publishVideo(AppConfig.sUserBean.user_token, theme_id, topics.topic_ids, zanVideoBean.video_cat_id
                    , zanVideoBean.video_name, zanVideoBean.video_time, zanVideoBean.video_url, zanVideoBean.file_video
                    , zanVideoBean.share_image, zanVideoBean.file_share, publicVideoIview);
            showToastMsg("正在上传视频...");
            // The screen is left at once while the upload continues; progress and results still
            // arrive through this instance's publicVideoIview and handler.
            ActivityUtil.backActivityWithClearTop(this, MainActivity.class);
        }
    }

    /*标题栏右侧点击*/
    private View.OnClickListener rightClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (checkVideoAndCover()) {
                showLoadingDialog();
                File fromfile = new File(mPath);
                // The draft keeps the source file name, e.g. a video at /sdcard/rec/abc.mp4 goes
                // to VIDEO_DRAFT_DIR followed by abc.mp4.
                final String desPath = AppConfig.VIDEO_DRAFT_DIR + fromfile.getName();
                File desfile = new File(desPath);
                if (!desfile.exists()) {
                    desfile.mkdir();
                }

                File fromCoverfile = new File(mCoverPath);
                String desCoverPath = AppConfig.VIDEO_DRAFT_DIR + fromCoverfile.getName();
                File desCoverfile = new File(desCoverPath);
                if (!desCoverfile.exists()) {
                    desCoverfile.mkdir();
                }

                // A draft opened from the drafts box already lies there: copy deletes the target first.
                boolean resultFile = desPath.equals(mPath) || FileUtil.copy(mPath, desPath);
                boolean resultCover = desCoverPath.equals(mCoverPath) || FileUtil.copy(mCoverPath, desCoverPath);
                // The draft row is written only when both files are in place; otherwise the
                // loading dialog is closed here, since saveDraft will not run.
                if (resultFile && resultCover) {
                    saveDraft(desPath, desCoverPath);
                } else {
                    showToastMsg("视频保存失败");
                    stopLoadingDialog();
                }
            }
        }
    };

    /**
     * Checks run in a fixed order: video path, cover path, video file on disk, cover file on disk.
     * The first failure shows its toast and returns false.
     */
    private boolean checkVideoAndCover() {
        boolean result = false;
        if (TextUtils.isEmpty(mPath)) {
            showToastMsg("视频不能为空");
        } else if (TextUtils.isEmpty(mCoverPath)) {
            showToastMsg("视频封面不能为空");
        } else {
            File fromfile = new File(mPath);
            if (null == fromfile || !fromfile.exists()) {
                showToastMsg("视频不能为空");
            } else {
                File fromCoverfile = new File(mCoverPath);
                if (null == fromCoverfile || !fromCoverfile.exists()) {
                    showToastMsg("视频封面不能为空");
                } else {
                    result = true;
                }
            }
        }
        return result;
    }


    /*保存草稿*/
    private void saveDraft(String filePath, String fileCover) {
        try {
            DbManager dbManager = RegionDb.getInstance().getDbManager();
            // A draft is identified by the current user together with the video file path, so
            // saving the same video again updates its row instead of adding one.
            WhereBuilder whereBuilder = WhereBuilder
                    .b("user_id", "=", AppConfig.sUserBean.user_id).and("videofile", "=", filePath);
            TBVideoDraft exsitTBVideoDraft = dbManager.selector(TBVideoDraft.class).where(whereBuilder).findFirst();
            TBVideoDraft tbVideoDraft = new TBVideoDraft();
            tbVideoDraft.setUser_id(AppConfig.sUserBean.user_id);
            tbVideoDraft.setVideofile(filePath);
            tbVideoDraft.setCorverImage(fileCover);
            tbVideoDraft.setVideoName(!TextUtils.isEmpty(editText.getText().toString().trim()) ?
                    editText.getText().toString() : getString(R.string.app_name));
            tbVideoDraft.setDuration(String.valueOf(mDuration));
            tbVideoDraft.setModifytime(String.valueOf(System.currentTimeMillis()));
            // A new row is saved in full. An existing row keeps its id, and only the cover, name,
            // duration and modify time are updated, leaving user and file path as they were.
            if (null == exsitTBVideoDraft) {
                dbManager.save(tbVideoDraft);
            } else {
                tbVideoDraft.setId(exsitTBVideoDraft.getId());
                dbManager.update(tbVideoDraft, "corverImage", "videoName", "duration", "modifytime");
            }
            showToastMsg("视频保存成功");
            // Posts event code 107 with no payload to EventManager subscribers after the row is
            // written.
            EventManager.post(107, null);
            stopLoadingDialog();
        } catch (DbException e) {
            showToastMsg("视频保存失败");
            stopLoadingDialog();
        }
    }

    /*选择封面*/
    @Event(value = R.id.rl_cover)
    private void showChoiceDialog(View view) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View v = inflater.inflate(R.layout.choice_cover_popwindow, null);
        // A full-width bottom sheet; being focusable with a background drawable lets it take
        // touches and be dismissed from outside.
        final PopupWindow window = new PopupWindow(v, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        window.setBackgroundDrawable(dw);
        window.setAnimationStyle(R.style.mypopwindow_anim_style);
        window.showAtLocation(v, Gravity.BOTTOM, 0, 0);

        LinearLayout first = (LinearLayout) v.findViewById(R.id.first);
        first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = null;
                if (null == bundle) {
                    bundle = new Bundle();
                }
                bundle.putString("source", mPath);
                bundle.putBoolean("gif", false);
                bundle.putInt("orientation", 0);
                bundle.putString("capture", mCoverPath);
                bundle.putInt("duration", mDuration);
                // Request code 1 pairs with the first branch of onActivityResult, which expects
                // result code 1 and a capture extra.
                ActivityUtil.next(VideoPublicActivity.this, VideoCoversActivity.class, bundle, 1);

                if (window != null) {
                    window.dismiss();
                }
            }
        });

        LinearLayout second = (LinearLayout) v.findViewById(R.id.second);
        second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected image comes back with request code 66 or 67 and RESULT_OK, the
                // second branch of onActivityResult.
                ImageSelectorActivity.startForImages(VideoPublicActivity.this, 1, 2, true, true, true);
                if (window != null) {
                    window.dismiss();
                }
            }
        });

        // The third option only closes the popup.
        LinearLayout third = (LinearLayout) v.findViewById(R.id.third);
        third.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (window != null) {
                    window.dismiss();
                }
            }
        });
    }


    /**
     * Progress reaches the notification through this handler, which runs on the thread that
     * created the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 1:
                    // Values above 100 are dropped, so the notification never shows more than
                    // full.
                    if (msg.arg1 <= 100) {
                        PublilcVideoHelper.getInstance().updaeNotification(msg.arg1);
                    }
                    break;
            }
        }
    };

    private IViewLoading publicVideoIview = new IViewLoading() {
        @Override
        public void onLoading(long total, long current) {
            // Defaults to 100 when current has reached total, which also avoids dividing by zero
            // when both are 0; e.g. total 2000 and current 500 give 25.
            int cur = 100;
            if (current < total) {
                cur = (int) (current / (float) total * 100);
            }
            LogTool.d("cur:" + cur);
            sendUpdateMsg(cur);
        }

        @Override
        public void handleSuccess(Object object) {
            LogTool.d("handleSuccess---" + object.toString());
            // Code 1 with the server response marks success, and handleFailed passes code 0 with
            // null; both clear isPublicing so another publish can start.
            PublilcVideoHelper.getInstance().showPublicResultDialog(1, object);
            isPublicing = false;
        }

        @Override
        public void handleFailed(String msg) {
            LogTool.d("failed:" + msg);
            showToastMsg(msg);
            PublilcVideoHelper.getInstance().showPublicResultDialog(0, null);
            isPublicing = false;
        }
    };

    private void sendUpdateMsg(int cur) {
        Message message = new Message();
        message.what = 1;
        message.arg1 = cur;
        // Queues the value on the handler instead of touching the notification from the upload
        // callback's thread.
        handler.sendMessageDelayed(message, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The cover screen answers with result code 1 rather than RESULT_OK, so both codes are
        // checked.
        if (requestCode == 1 && resultCode == 1) {
            mCoverPath = data.getStringExtra("capture");
            setThumbView();
        } else if (resultCode == Activity.RESULT_OK && (requestCode == 66 || requestCode == 67)) {
            // Only the first image in the returned list becomes the cover.
            ArrayList<String> images = (ArrayList<String>) data.getSerializableExtra("outputList");
            if (null != images && !TextUtils.isEmpty(images.get(0))) {
                mCoverPath = images.get(0);
                setThumbView();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is null when onCreate left early for a missing video path.
        if (null != videoOperPresenter) {
            // Detaches the presenter's view when this screen is destroyed.
            videoOperPresenter.removeIView();
        }
    }
}
