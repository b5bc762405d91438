/*
 * Lets the user pick a cover frame for a video and returns its image path. onCreate reads the
 * video path, duration and any current cover from the intent. init then sizes a horizontal strip
 * so that its width in pixels stands for the video's time, builds one Thumb per strip slot and
 * adds a VideoThumbImageView for each. Frames are made as JPEGs by ffmpeg in batches of mPageSize
 * on an AsyncTask. Only one batch runs at a time, guarded by mThumbLoading and the "snapimage"
 * ffmpeg tag. checkLoadThumb and checkLoadThumb2 load images for thumbs in the visible scroll
 * range, and tapping a thumb sets the preview and selectedThumbPath.
 */
package com.ralnoro.imlz_ishow.ui.activity.video;

import android.app.Activity;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoro.imlz_ishow.R;
import com.ralnoro.imlz_ishow.ui.activity.BaseActivity;
import com.ralnoro.imlz_ishow.ui.utils.ActivityUtil;
import com.ralnoro.imlz_ishow.ui.utils.CommonUtility;
import com.yixia.camera.demo.log.Logger;
import com.yixia.camera.demo.ui.record.Crypto;
import com.yixia.camera.demo.ui.record.views.HorizontalScrollViewEx;
import com.yixia.camera.demo.ui.record.views.VideoThumbImageView;
import com.yixia.videoeditor.adapter.UtilityAdapter;
import com.yixia.weibo.sdk.FFMpegUtils;
import com.yixia.weibo.sdk.util.ConvertToUtils;
import com.yixia.weibo.sdk.util.DeviceUtils;
import com.yixia.weibo.sdk.util.FileUtils;
import com.yixia.weibo.sdk.util.StringUtils;
import com.yongchun.library.utils.ScreenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_video_covers)
public class VideoCoversActivity extends BaseActivity {

    @ViewInject(R.id.iv_thumb)
    ImageView iv_thumb;

    @ViewInject(R.id.video_thumbnails_background)
    HorizontalScrollViewEx mVideoThumbnailsBackground;
    @ViewInject(R.id.video_thumbnails)
    LinearLayout mVideoThumbnails;

    protected int mSpace;
    private String mSourcePath;
    /**
     * Strip pixels per second of video, set in set60sVideo.
     */
    protected float mSecondWidth;
    protected int mWindowWidth;
    protected int mDuration;
    protected int mMinWidth;//视频最小宽度
    /**
     * Strip width in pixels covering the whole video; wider than mWindowWidth when the video is
     * longer than the time limit.
     */
    protected int mMaxWidth;//视频最大宽度
    protected int mStartTime, mEndTime;//视频开始结束时间
    protected int maxDuration;
    protected int minDuration;
    protected int mThumbWidth;
    protected int mSeekMargin;

    private Context mContext;
    /**
     * Frames per ffmpeg batch in loadThumb.
     */
    private int mPageSize = 6;//每次截取帧数
    private File mThubmDir;
    /**
     * Volatile so every thread sees the latest value; true from the start of a loadThumb batch
     * until its onPostExecute.
     */
    private volatile boolean mThumbLoading;
    private boolean mFirstFlingScrollChange = true;
    private boolean mLeftFocus, mRightFocus;
    private boolean mPrepared;
    private String videoPath;
    private String selectedThumbPath;
    private ArrayList<Thumb> thumbs;
    /**
     * Next frame file number the background poll in loadThumb waits for.
     */
    private int thumbsIndex;
    private int mVideoRotation = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtility.toActionBar(this);
        mContext = this;
        // Extras are read before initPageView because init sizes the strip from mSourcePath and
        // mDuration. mContext is also needed there for dipToPX.
        mVideoRotation = getIntent().getIntExtra("orientation", 0);
        mSourcePath = getIntent().getStringExtra("source");
        mDuration = getIntent().getIntExtra("duration", 0);
        // Keeps the cover the caller already had, so sureEvent returns it unchanged if nothing is
        // tapped.
        selectedThumbPath = getIntent().getStringExtra("capture");
        initPageView();
    }

    private void initPageView() {
        mThumbWidth = ConvertToUtils.dipToPX(this, 56F);//缩略图宽度
        int w = ScreenUtils.getScreenWidth(this);
        // Makes the preview a square as wide as the screen.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iv_thumb.getLayoutParams();
        layoutParams.width = w;
        layoutParams.height = w;
        iv_thumb.setLayoutParams(layoutParams);
        if (!TextUtils.isEmpty(selectedThumbPath)) {
            iv_thumb.setImageURI(Uri.parse(selectedThumbPath));
        }
        // Caps the strip at 180000 ms of video and sets a 3000 ms minimum.
        init(
                FileUtils.getCacheDiskPath(this, "thumbs"),//缓存路径
                mSourcePath,//视频路径
                mDuration,//视频时间
                180000,//限制时间
                3000 //最小时间
        );
    }


    @Event(R.id.ll_goback)
    private void goback(View view) {
        ActivityUtil.goBack(VideoCoversActivity.this);
    }

    @Event(R.id.ll_sure)
    private void sureEvent(View view) {
        // Returns the chosen frame path under the same "capture" key it arrived with.
        Bundle bundle = new Bundle();
        bundle.putString("capture",selectedThumbPath);
        ActivityUtil.goBackWithResult(VideoCoversActivity.this,1,bundle);
    }

    /**
     * 初始化
     *
     * @param mThumbCacheDir    视频封面缓存目录
     * @param videoPath         视频地址
     * @param duration          视频时长
     * @param maxDuration       视频最长时间
     * @param minDuration       视频最短时间
     */
    public void init(File mThumbCacheDir, String videoPath, int duration, int maxDuration, int minDuration) {
        this.videoPath = videoPath;
        int left = ConvertToUtils.dipToPX(mContext, 18f);
        // Leaves 18dp on each side, matching the spacer views added in loadVideoThumbImageView.
        mWindowWidth = DeviceUtils.getScreenWidth(this) - left * 2;
        mDuration = duration;
        this.maxDuration = maxDuration;
        this.minDuration = minDuration;
        // The strip spans at most maxDuration; longer videos make the strip wider than the window
        // instead.
        int _maxDuration = duration < maxDuration ? duration : maxDuration;
        set60sVideo(_maxDuration, mThumbCacheDir);
    }

    private void set60sVideo(int maxDuration, File mThumbCacheDir) {
        // Example: window 1000px and a 60000 ms cap give about 16.67 px per second. mMaxWidth is
        // then 1000 for a 60000 ms video, or 2000 for a 360000 ms video under a 180000 ms cap. The
        // long cast keeps duration times width from overflowing int.
        mSecondWidth = mWindowWidth / (maxDuration / 1000f);
        mMaxWidth = (int) ((long) mDuration * mWindowWidth / maxDuration);
        mMinWidth = (int) (minDuration * mWindowWidth / maxDuration);
        mStartTime = 0;
        mEndTime = maxDuration;
        mThumbLoading = false;
        // With no cache directory nothing is extracted, and the activity is only marked prepared.
        if (mThumbCacheDir == null) {
            mPrepared = true;
        } else {
            if (!mThumbCacheDir.exists()) {
                mThumbCacheDir.mkdirs();
            }
            prepareThumbs(mThumbCacheDir, videoPath);
        }
    }

    private void prepareThumbs(File mThumbCacheDir, String videoPath) {
        //视频的md5值
        String key = Crypto.md5(videoPath);
        //缓存目录
        File thubmDir = new File(mThumbCacheDir, key);
        if (!thubmDir.exists()) {
            thubmDir.mkdirs();
        }
        thumbs = new ArrayList<>();
        int thumbPosition = 0;
        int maxWidth = mMaxWidth;
        // Lays out slots of mThumbWidth until the strip width is covered. The do-while always
        // makes at least one. Example: mThumbWidth 168 and mMaxWidth 1000 give six thumbs at 0,
        // about 10080 ms, and so on. Only the sixth has firstDraw false, because it ends at 1008.
        do {
            boolean firstDraw;//是否首次绘制
            int startTime = (int) (thumbPosition / mSecondWidth * 1000);
            thumbPosition += mThumbWidth;
            firstDraw = thumbPosition <= maxWidth ? true : false;
            //封面缓存路径
            int index = thumbs.size() + 1;
            // Index is 1-based and matches ffmpeg's thumb_%d.jpg numbering, which starts at
            // -start_number.
            String thumbPath = FileUtils.concatPath(thubmDir.getPath(), "thumb_" + index + ".jpg");
            // Rounding can push the last slot past the video's end, so its time is clamped to
            // mDuration.
            if(startTime > mDuration){
                startTime = mDuration;
            }
            thumbs.add(new Thumb(firstDraw, thumbPath, index, startTime));
        } while (thumbPosition < mMaxWidth);
        mThubmDir = thubmDir;
        loadVideoThumbImageView(thumbs, videoPath);

        // If the folder already holds files, visible thumbs are checked first and batches start
        // only where needed. Otherwise extraction starts at thumb 1 from time 0.
        if (thubmDir.exists() && thubmDir.canRead() && thubmDir.isDirectory() && thubmDir.list() != null && thubmDir.list().length > 0) {
            checkLoadThumb();
        } else {
            loadThumb(1, 0);
        }
    }

    public boolean isThumbLoading() {
        return this.mThumbLoading;
    }

    private boolean loadThumb(final int startIndex, final int startTime) {
        // Returns false without starting work if there is nothing to extract or a batch is already
        // running, here or in ffmpeg.
        if ((this.thumbs == null) || (StringUtils.isEmpty(this.videoPath)) || (this.mThumbLoading)) {
            return false;
        }
        if (UtilityAdapter.FFmpegIsRunning("snapimage")) {
            return false;
        }
        Logger.d("loadThumb...");
        this.mThumbLoading = true;
        int size = this.thumbs.size();
        //判断当前添加是否超过数组
        int vframes;
        // Trims the last batch to the remaining thumbs. With 6 thumbs, startIndex 1 gives 6
        // frames, and startIndex 4 gives 6 - 3 = 3.
        if (startIndex + this.mPageSize <= size + 1) {
            vframes = this.mPageSize;
        } else {
            vframes = size - (startIndex - 1);
        }
        if (vframes <= 0) {
            this.mThumbLoading = false;
            return false;
        }
        final int vframesClone = vframes;
        // Seconds of video per thumb slot, e.g. 168 / 16.67 ≈ 10.08 s. It is used both as the
        // segment length and as the frame interval.
        final float step = mThumbWidth / this.mSecondWidth;
        new AsyncTask<Void, Void, Boolean>() {
            protected Boolean doInBackground(Void[] params) {
                if (VideoCoversActivity.this.mThubmDir == null) {
                    return false;
                }
                String tempPath = FileUtils.concatPath(VideoCoversActivity.this.mThubmDir.getPath(), "temp.mp4");
                if (Thread.currentThread().isInterrupted()) {
                    return false;
                }
                // Waits, in 1 s steps, for any running "filter_main" ffmpeg job to end.
                // Interruption aborts the wait.
                while (UtilityAdapter.FFmpegIsRunning("filter_main")) {
                    if (Thread.currentThread().isInterrupted()) {
                        return false;
                    }
                    SystemClock.sleep(1000L);
                }
                String inputPath = null;
                int rotation = 0;
                // For later batches, first copies out, without re-encoding, a segment from
                // startTime that is one slot longer than the batch. Frame sampling then starts at
                // the batch's offset instead of at 0.
                if (startTime > 0) {
                    FileUtils.deleteFile(tempPath);
                    String commandLine = String.format(Locale.US, "ffmpeg %s -ss %.2f -i \"%s\" -t %.2f -vcodec copy -acodec copy \"%s\"",
                            new Object[]{
                                    FFMpegUtils.getLogCommand(),
                                    startTime / 1000f,
                                    VideoCoversActivity.this.videoPath,
                                    (vframesClone + 1) * step,
                                    tempPath
                            });
                    int cropReturnCode = UtilityAdapter.FFmpegRun("", commandLine);
                    if (cropReturnCode != 0) {
                        return false;
                    }
                    inputPath = tempPath;
                } else {
                    inputPath = VideoCoversActivity.this.videoPath;
                }


                // 读取视频属性中的旋转角度
                if (VideoCoversActivity.this.videoPath != null) {
                    // 读取视频属性中的旋转角度
                    if (DeviceUtils.hasJellyBeanMr1()) {
                        try {
                            MediaMetadataRetriever retr = new MediaMetadataRetriever();
                            retr.setDataSource(VideoCoversActivity.this.videoPath);
                            rotation = ConvertToUtils.toInt(
                                    retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION),
                                    0);
                            retr.release();
                        } catch (Exception e) {
                            Logger.e(e);
                        }
                    } else {
                        rotation = UtilityAdapter.VideoGetMetadataRotate(VideoCoversActivity.this.videoPath);
                    }
                }
                Logger.e("mVideoRotation = " + rotation);
                if (!Thread.currentThread().isInterrupted()) {
                } else {
                    return false;
                }

                StringBuffer filter = new StringBuffer();
                if (rotation != 0) {
                    filter.append(" -vf ");
                    if (rotation != 0) {
                        // Normalises negative angles, so -90 becomes 270 and uses transpose=2.
                        switch ((rotation + 360) % 360) {
                            case 90:
                                filter.append("transpose=1 ");
                                break;
                            case 180:
                                filter.append("\"vflip,hflip\" ");
                                break;
                            case 270:
                                filter.append("transpose=2 ");
                                break;
                        }
                    }
                }

                // -r 1/step writes one frame per slot interval, and -start_number makes the file
                // names continue at this batch's thumb index. Frames are scaled to 480x480.
                String commandLine =
                        String.format(Locale.US, "ffmpeg %s -i \"%s\" -r 1/%.1f -start_number %d -vframes %d -s %dx%d %s \"%s",
                                FFMpegUtils.getLogCommand(), inputPath, step, startIndex, vframesClone, 480, 480,//图片的大小
                                filter, VideoCoversActivity.this.mThubmDir.getPath());

                // Appends the output pattern and closes the quote opened in the format string.
                commandLine = commandLine + File.separator + "thumb_%d.jpg\"";

                Logger.e("cmd = " + commandLine);

                // Runs under the "snapimage" tag, the same tag loadThumb checks before starting
                // and that is killed on interruption.
                int returnCode = UtilityAdapter.FFmpegRun("snapimage", commandLine);
                boolean result = returnCode == 0 ? true : false;

                // Polling always starts at file 1. Files that already exist advance the counter at
                // once, and each one triggers a refresh of the visible thumbs.
                VideoCoversActivity.this.thumbsIndex = 1;
                while (!Thread.currentThread().isInterrupted()) {
                    if (!UtilityAdapter.FFmpegIsRunning("snapimage")) {
                        // A batch that wrote not even its first frame (it starts after the video's
                        // last frame begins) failed, so checkLoadThumb does not start it again.
                        return result && new File(VideoCoversActivity.this.thumbs.get(startIndex - 1).thumbPath).length() > 0;
                    }
                    File file = new File(VideoCoversActivity.this.mThubmDir.getPath() + File.separator,
                            String.format("thumb_%d.jpg", VideoCoversActivity.this.thumbsIndex));
                    if (!file.exists() || !file.canRead() || file.length() <= 0) {
                        try {
                            Thread.sleep(100L);
                        } catch (Exception e) {
                        }
                    } else {
                        Activity activity = VideoCoversActivity.this;
                        if ((activity != null) && (!activity.isFinishing())) {
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    // Only loads images that now exist and never starts another
                                    // batch; mThumbLoading is still true here.
                                    VideoCoversActivity.this.checkLoadThumb2();
                                }
                            });
                        }
                        VideoCoversActivity.this.thumbsIndex += 1;
                    }
                }
                // Reached only when the thread is interrupted: stops ffmpeg and reports failure.
                UtilityAdapter.FFmpegKill("snapimage");
                return false;
            }

            protected void onPreExecute() {
                super.onPreExecute();
            }

            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                // Clears the busy flag first, so the checkLoadThumb call below can start the next
                // batch for visible slots that still need frames.
                VideoCoversActivity.this.mThumbLoading = false;
                if (success && !Thread.currentThread().isInterrupted()) {
                    Activity activity = VideoCoversActivity.this;
                    if ((activity != null) && (!activity.isFinishing())) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                VideoCoversActivity.this.checkLoadThumb();
                            }
                        });
                    }
                }
            }
        }.execute();
        return true;
    }

    private void loadVideoThumbImageView(ArrayList<Thumb> thumbs, String videoPath) {
        if ((thumbs != null) && (thumbs.size() > 0) && (StringUtils.isNotEmpty(videoPath))) {
            this.mVideoThumbnails.removeAllViews();

            // Spacers at both ends match the 18dp margins taken out of mWindowWidth. This is why
            // checkLoadThumb skips the first and last child.
            int leftWidth = ConvertToUtils.dipToPX(mContext, 18f);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(leftWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            mVideoThumbnails.addView(new TextView(mContext), lp);

            int width = 0;
            for (Thumb thumb : thumbs) {
                VideoThumbImageView imageView = new VideoThumbImageView(this, thumb.thumbPath, mWindowWidth, thumb.index, thumb.startTime);
                LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(this.mThumbWidth, this.mThumbWidth);
                // The last thumb is trimmed to the remaining strip width and cropped. Example:
                // after 840px, 840 + 168 > 1000, so it gets 160px.
                if (mThumbWidth + width <= mMaxWidth) {
                    lp1.width = this.mThumbWidth;
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                } else {
                    lp1.width = mMaxWidth - width;
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                // Only thumbs that fit wholly in the strip load their image right away; the rest
                // wait for checkLoadThumb.
                if (thumb.firstDraw) {
                    imageView.loadImage();
                }
                imageView.setTag(thumb);
                imageView.setOnClickListener(thumbViewClick);
                this.mVideoThumbnails.addView(imageView, lp1);
                width += this.mThumbWidth;
            }
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(leftWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            mVideoThumbnails.addView(new TextView(mContext), lp1);
        }
        // Set even when no views were built.
        this.mPrepared = true;
    }

    /**
     * 点击选择视频封面事件
     */
    private View.OnClickListener thumbViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // Acts only if the tapped view is a child of the strip. It then shows that thumb's
                // file in the preview and records it for sureEvent.
                for (int i = 0; i < mVideoThumbnails.getChildCount(); i++) {
                    if (v == mVideoThumbnails.getChildAt(i)) {
                        Thumb thumb = (Thumb) v.getTag();
                        iv_thumb.setImageURI(VideoThumbImageView.getFileUri(thumb.thumbPath));
                        selectedThumbPath = thumb.thumbPath;
                    }
                }
            } catch (Exception e) {
            }
        }
    };

    public void checkLoadThumb() {
        // Returns while a batch runs; onPostExecute calls it again afterwards.
        if(mVideoThumbnails == null || mThumbLoading)
            return;
        int left = mVideoThumbnailsBackground.getScrollX();
        for (int position = 0; position < mVideoThumbnails.getChildCount(); position++) {
            if (position <= 0 || position >= mVideoThumbnails.getChildCount() - 1) {
                continue;
            }
            VideoThumbImageView thumbView = (VideoThumbImageView) mVideoThumbnails.getChildAt(position);
            if (thumbView == null)
                continue;
            // Positions come from the 1-based index, so thumb 3 spans 336 to 504 when mThumbWidth
            // is 168. The loop skips thumbs left of the scroll offset and stops at the first one
            // past the window.
            int thumbRight = thumbView.getThumbIndex() * this.mThumbWidth;
            int thumbLeft = thumbRight - this.mThumbWidth;
            if (thumbRight < left) {
                continue;
            }
            if (thumbLeft > left + this.mWindowWidth) {
                break;
            }
            if (thumbView.needLoad()) {
                if (thumbView.checkThumb()) {
                    thumbView.loadImage();
                } else {
                    // loadThumb sets mThumbLoading right away, so at most one batch starts per
                    // pass. Later missing thumbs in the same pass are refused until that batch
                    // ends.
                    loadThumb(thumbView.getThumbIndex(), thumbView.getThumbPosition());
                }
            }
        }
    }

    /**
     * Same visible-range scan as checkLoadThumb, but it ignores the busy flag and only loads
     * images, so it is safe to call while a batch runs.
     */
    private void checkLoadThumb2() {
        if(mVideoThumbnails == null)
            return;
        int left = mVideoThumbnailsBackground.getScrollX();
        for (int position = 0; position < mVideoThumbnails.getChildCount(); position++) {
            if (position <= 0 || position >= mVideoThumbnails.getChildCount() - 1) {
                continue;
            }
            VideoThumbImageView thumbView = (VideoThumbImageView) mVideoThumbnails.getChildAt(position);
            if (thumbView == null)
                continue;
            int thumbRight = thumbView.getThumbIndex() * this.mThumbWidth;
            int thumbLeft = thumbRight - this.mThumbWidth;
            if (thumbRight < left) {
                continue;
            }
            if (thumbLeft > left + this.mWindowWidth) {
                break;
            }
            if (thumbView.needLoad() && thumbView.checkThumb()) {
                thumbView.loadImage();
            }
        }
    }

    /**
     * One strip slot: its 1-based index, frame file path, start time in ms, and whether it fits
     * fully in the strip.
     */
    private static class Thumb {
        public int index;
        public String thumbPath;
        public int startTime;
        public boolean firstDraw;

        public Thumb(boolean firstDraw, String thumbPath, int index, int startTime) {
            this.firstDraw = firstDraw;
            this.thumbPath = thumbPath;
            this.index = index;
            this.startTime = startTime;
        }
    }

    @Override
    public void onBackPressed() {
        // Leaves without a result, unlike sureEvent.
        ActivityUtil.goBack(VideoCoversActivity.this);
    }
}
