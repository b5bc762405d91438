/*
 * Shows a theme's detail page: it plays the theme's preview video in a loop and lets a signed-in
 * user download and unpack the theme package before opening the editor. onCreate shows the summary
 * bean passed in by the caller and asks ThemeOperPresenter for the full theme. When that arrives,
 * getThemeInfoIView stores it in pThemeBean, works out the zip and folder paths, and starts the
 * preview through handler. The download runs on xUtils callbacks, which reach the UI in two ways:
 * progress goes as handler messages that are reposted as event 101, and errors go as event 102,
 * both handled in onEventMainThread. mHandler separately polls playback every 20 ms so the preview
 * can rewind when it ends.
 */
package com.ralnoro.imlz_ishow.ui.activity.theme;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnoro.imlz_ishow.R;
import com.ralnoro.imlz_ishow.bean.PostEvent;
import com.ralnoro.imlz_ishow.bean.ThemeBean;
import com.ralnoro.imlz_ishow.bean.UserBean;
import com.ralnoro.imlz_ishow.config.AppConfig;
import com.ralnoro.imlz_ishow.presenter.ThemeOperPresenter;
import com.ralnoro.imlz_ishow.presenter.VipOperPresenter;
import com.ralnoro.imlz_ishow.ui.activity.BaseActivity;
import com.ralnoro.imlz_ishow.ui.activity.personal.FansPersonalPageActivity;
import com.ralnoro.imlz_ishow.ui.activity.personal.LoginPopPagerActivity;
import com.ralnoro.imlz_ishow.ui.utils.ActivityUtil;
import com.ralnoro.imlz_ishow.ui.utils.CommonUtility;
import com.ralnoro.imlz_ishow.ui.utils.EventManager;
import com.ralnoro.imlz_ishow.ui.utils.FileUtils;
import com.ralnoro.imlz_ishow.ui.widget.CircleImageView;
import com.ralnoro.imlz_ishow.view.IView;
import com.yixia.camera.demo.ui.record.views.TextureVideoView;
import com.yixia.camera.demo.ui.record.views.VideoViewTouch;

import java.io.File;
import java.io.IOException;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_theme_detail)
public class ThemeDetailActivity extends BaseActivity {

    @ViewInject(R.id.preview)
    VideoViewTouch videoViewTouch;
    @ViewInject(R.id.video_loading)
    RelativeLayout video_loading;
    @ViewInject(R.id.play_controller)
    private ImageView mPlayController;

    @ViewInject(R.id.theme_info)
    TextView theme_info;

    @ViewInject(R.id.ci_avatar)
    CircleImageView circleImageView;

    @ViewInject(R.id.tv_username)
    TextView tv_username;

    @ViewInject(R.id.tv_public_time)
    TextView tv_public_time;

    @ViewInject(R.id.ll_make_video)
    LinearLayout ll_make_video;

    @ViewInject(R.id.make_percent_tv)
    TextView make_percent_tv;

    /**
     * Read from the "position" extra in onCreate but not used anywhere else in this class.
     */
    private String mCat_id="";
    /**
     * Starts as the summary passed by the caller and is replaced by the fetched detail. Avatar
     * clicks read user_id from it.
     */
    private ThemeBean mThemeBean=null;
    /**
     * Stays null until the theme-info request succeeds; makeVideo, downLoad and initVideoPreview
     * all rely on it being set.
     */
    private ThemeBean pThemeBean=null;

    private File zipFile;
    /**
     * path is where the downloaded zip is saved and toPath is the folder it unpacks into. Both
     * stay empty until the theme info arrives.
     */
    private String path="",toPath="";
    private String name="";
    /**
     * Stops a second tap from starting another download while one is running; onFinished clears
     * it.
     */
    private boolean isDownloading=false;

    private static final int HANDLE_PROGRESS=1;
    private ThemeOperPresenter getThemeInfoPresenter=null;
    private VipOperPresenter getUserInfoPresenter=null;

    /**
     * Runs work on the main thread. Message 1 starts the preview, 2 reposts download progress as
     * event 101, 3 starts the download, and 4 deletes the zip after unpacking and opens the
     * editor.
     */
    private Handler handler=new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what){
                case 1:
                    initVideoPreview();
                    break;
                case 2:
                    EventManager.post(101,msg);
                    break;
                case 3:
                    downLoad();
                    break;
                case 4:
                    if(zipFile!=null){
                        FileUtils.deleteFile(zipFile.getPath());
                        goNextPage();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar("主题详情");
        CommonUtility.toActionBar(this);
        // Both extras must be present: getExtras() or a missing THEME_INFO_DATA would make the
        // theme_id read below fail.
        mCat_id=this.getIntent().getExtras().getString("position");
        mThemeBean=(ThemeBean)this.getIntent().getExtras().getSerializable("THEME_INFO_DATA");

        getThemeInfoPresenter=new ThemeOperPresenter(getThemeInfoIView);
        getThemeInfoPresenter.getThemeInfo(mThemeBean.theme_id);

        initUI();
        // Registration is what lets onEventMainThread receive the 101 and 102 events posted during
        // a download. onDestroy undoes it.
        EventManager.register(this);
    }

    public void initUI(){
        x.image().bind(circleImageView,mThemeBean.user_image);
        tv_username.setText(mThemeBean.user_nick_name);
        // Shows the upload time and the number of times the theme has been made, for example "…
        // 12次制作" when theme_create_count is 12.
        tv_public_time.setText(mThemeBean.theme_uptime+"   "+mThemeBean.theme_create_count+"次制作");

    }

    /**
     * Called only through handler message 1, after pThemeBean is set. The prepared listener then
     * hides the spinner and starts playback.
     */
    private void initVideoPreview() {
        videoViewTouch.setVideoPath(pThemeBean.theme_video_url);
        videoViewTouch.setOnPreparedListener(preparedListener);
        videoViewTouch.setOnPlayStateListener(playStateListener);
    }

    /**
     * Rewinds to the start, shows the play control again and stops the progress polling so no
     * stale tick runs the check again.
     */
    private void resetPreview(){
        mPlayController.setVisibility(View.VISIBLE);
        videoViewTouch.pauseClearDelayed();
        videoViewTouch.seekTo(0);

        if(mHandler.hasMessages(HANDLE_PROGRESS)){
            mHandler.removeMessages(HANDLE_PROGRESS);
        }
    }

    private void releasePreview(){
        if(mHandler.hasMessages(HANDLE_PROGRESS)){
            mHandler.removeMessages(HANDLE_PROGRESS);
        }
        videoViewTouch.pauseClearDelayed();
        videoViewTouch.release();
    }

    @Event({R.id.ci_avatar,R.id.tv_username})
    private void clickGotoFans(View view){
        goFansPersonalPage(mThemeBean.user_id);
    }

    private void goFansPersonalPage(String fansUserId) {

        getUserInfoPresenter=new VipOperPresenter(getUserInfoIView);
        getUserInfoPresenter.getUserInfo(fansUserId, AppConfig.sUserBean.user_token);
    }

    @Event({R.id.ll_make_video})
    private void makeVideo(View view){

        // A user_id of "0" counts as a guest, so the login page is shown instead of downloading.
        if(AppConfig.sUserBean.user_id.equals("0")){ //游客状态
            ActivityUtil.next(this, LoginPopPagerActivity.class, null, 0, R.anim.alpha_anim_in, -1);
        }
        else if(pThemeBean!=null){//会员状态; the package's paths are known once the theme info is back

            // An existing unpacked folder means the package is already there, so the download is
            // skipped.
            File file=new File(toPath);
            if(!file.exists()){
                if(!isDownloading){
                    isDownloading=true;
                    ll_make_video.setClickable(false);
                    handler.sendEmptyMessage(3);
                }
            }
            else{
                goNextPage();
            }
        }



    }

    /**
     * 下载制作主题视频zip包
     */
    private void downLoad() {
        // Saves the zip to path. On success it is unzipped into toPath; unzip failures and
        // exceptions become event 102.
        RequestParams requestParams=new RequestParams(pThemeBean.theme_download_url);
        requestParams.setSaveFilePath(path);
        x.http().get(requestParams, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                zipFile=result;
                if(result.exists()){
                    try {
                        boolean ret=FileUtils.UnZipFolder(zipFile.getAbsolutePath(), toPath);
                        if (ret) {
                            // The zip is deleted and the editor opened from the main thread
                            // through message 4, not from this callback.
                            handler.sendEmptyMessage(4);
                        } else {
                            //解压失败,请重试
                            EventManager.post(102, "主题解压失败,请重试");
                        }
                    } catch (IOException e) {
                        EventManager.post(102,"下载失败,请重试");
                    } catch (Exception e) {
                        EventManager.post(102,"下载失败,请重试");
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                EventManager.post(102,"下载失败");
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                EventManager.post(102,"下载已取消");
            }

            @Override
            public void onFinished() {
                // onFinished runs after success, error or cancel alike, so the button is always
                // enabled again.
                ll_make_video.setClickable(true);
                isDownloading=false;
            }

            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // The byte counts are narrowed to int to fit the Message's arg fields. The
                // percentage later widens them with 100L before multiplying.
                Message message=new Message();
                message.arg1=(int)total;
                message.arg2=(int)current;
                message.what=2;
                handler.sendMessage(message);
            }
        });


    }

    /**
     * Shows the error, puts the button label back and deletes the partial zip at path. A failed
     * delete is ignored.
     */
    private void handleError(String msg){
        showToastMsg(msg);
        make_percent_tv.setText("制作");
        try{
            FileUtils.deleteFile(path);
        }
        catch (Exception e){

        }

    }

    public void onEventMainThread(PostEvent postEvent) {
        if (postEvent.what == 101) {
            // skip progress updates whose total size is unknown
            if(postEvent.object instanceof Message && ((Message)postEvent.object).arg1>0){
                Message msg=(Message)postEvent.object;
                // For example, current 512000 and total 1024000 give 512000*100L/1024000 = 50,
                // shown as "50%". At 100 the label goes back to the make text.
                make_percent_tv.setText(msg.arg2*100L/msg.arg1+"%");
                if(msg.arg2*100L/msg.arg1==100){
                    make_percent_tv.setText("制作");
                }
            }
        }
        else if(postEvent.what==102){
            handleError(postEvent.object.toString());
        }
    }


    private MediaPlayer.OnPreparedListener preparedListener=new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            video_loading.setVisibility(View.GONE);
            videoViewTouch.start();
            // Starts the 20 ms polling loop that mHandler keeps going until the position reaches
            // the duration.
            mHandler.sendEmptyMessage(HANDLE_PROGRESS);
        }
    };

    private TextureVideoView.OnPlayStateListener playStateListener=new TextureVideoView.OnPlayStateListener() {
        @Override
        public void onStateChanged(boolean isPlaying) {
            if (isPlaying) {
                mPlayController.setVisibility(View.GONE);
                mHandler.sendEmptyMessage(HANDLE_PROGRESS);
            } else {
                mPlayController.setVisibility(View.VISIBLE);
            }

        }
    };

    /**
     * Each HANDLE_PROGRESS tick compares the position with the duration. It either rewinds through
     * resetPreview or schedules the next tick 20 ms later.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case HANDLE_PROGRESS:
                    long position=videoViewTouch.getCurrentPosition();
                    if(position>=videoViewTouch.getDuration()){
                        resetPreview();
                    }
                    else{
                        sendEmptyMessageDelayed(HANDLE_PROGRESS,20);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 获取单个用户信息
     */
    private IView getUserInfoIView=new IView() {
        @Override
        public void handleSuccess(Object object) {
            // Records the user id in AppConfig.LIST_USER_ID before opening the fans page with the
            // UserBean.
            UserBean userBean=(UserBean)object;
            Bundle bd=new Bundle();

            AppConfig.LIST_USER_ID.add(userBean.user_id);
            bd.putSerializable("FansInfos",userBean);
            ActivityUtil.next(ThemeDetailActivity.this, FansPersonalPageActivity.class,bd,0);
        }

        @Override
        public void handleFailed(String msg) {
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        }
    };

    private IView getThemeInfoIView=new IView() {
        @Override
        public void handleSuccess(Object object) {
            pThemeBean=(ThemeBean)object;
            // The fetched bean replaces the summary, so initUI refreshes the header with the
            // server's values.
            mThemeBean=pThemeBean;
            initUI();
           theme_info.setText(pThemeBean.theme_brief);

            String theme_download_url=pThemeBean.theme_download_url;
            // Takes the file name between the last "/" and the last "." of the URL. For example,
            // ".../t/abc.zip" gives name "abc", toPath THEME_TEP_DIR+"abc/" and path
            // THEME_TEP_DIR+"abc.zip". The URL must contain a "." after its last "/".
            name=theme_download_url.substring(theme_download_url.lastIndexOf("/") + 1,theme_download_url.lastIndexOf("."));
            toPath = AppConfig.THEME_TEP_DIR + name+"/";
            path = AppConfig.THEME_TEP_DIR + name+".zip";
            handler.sendEmptyMessage(1);
        }

        @Override
        public void handleFailed(String msg) {
            showToastMsg(msg);
        }


    };

    /**
     * Builds theme_local_path from the theme_id, not from the download name used for toPath, and
     * passes the theme to ThemeEditActivity.
     */
    private void goNextPage() {
        if(pThemeBean!=null){
            pThemeBean.theme_local_path=AppConfig.THEME_TEP_DIR+pThemeBean.theme_id+ File.separator;
        }

        Bundle bundle=new Bundle();
        bundle.putSerializable("VIDEO_THEME_OBJECT",pThemeBean);
        ActivityUtil.next(this, ThemeEditActivity.class,bundle,0);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Pauses and rewinds the preview whenever the page leaves the foreground.
        resetPreview();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops polling before releasing the player, so no tick reads a released view.
        releasePreview();

        // Each presenter exists only if its request was started, hence the null checks before
        // removeIView.
        if(getThemeInfoPresenter!=null)
            getThemeInfoPresenter.removeIView();
        if(getUserInfoPresenter!=null)
            getUserInfoPresenter.removeIView();
        EventManager.unregister(this);
    }
}
