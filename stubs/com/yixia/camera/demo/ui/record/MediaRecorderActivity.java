package com.yixia.camera.demo.ui.record;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnoro.imlz_ishow.IMAppApplication;
import com.ralnoro.imlz_ishow.R;
import com.ralnoro.imlz_ishow.config.AppConfig;
import com.ralnoro.imlz_ishow.ui.activity.video.VideoPublicActivity;
import com.yixia.camera.demo.util.Constant;
import com.yixia.videoeditor.adapter.UtilityAdapter;
import com.yixia.weibo.sdk.FFMpegUtils;

import java.util.Locale;

/**
 * Stand-in for the yixia demo's camera recorder screen (a camera is a device): it "records"
 * ffmpeg's test picture and tone into AppConfig.VIDEO_DIR for as long as the user holds the
 * button (at least 1 s), or for 10 s, takes the first frame as the cover and opens
 * VideoPublicActivity with "path" and "capture".
 */
public class MediaRecorderActivity extends Activity {

    private TextView mStatus;
    private View mHold, mTenSeconds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!IMAppApplication.isAvailableSpace()) {
            finish();
            return;
        }
        setContentView(R.layout.stub_media_recorder);
        mStatus = (TextView) findViewById(R.id.stub_recorder_status);
        mHold = findViewById(R.id.stub_recorder_hold);
        mTenSeconds = findViewById(R.id.stub_recorder_ten);
        mHold.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mStatus.setText(R.string.stub_media_recording);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    record(Math.max(event.getEventTime() - event.getDownTime(), 1000));
                }
                return true;
            }
        });
        mTenSeconds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                record(10000);
            }
        });
    }

    private void record(long ms) {
        mHold.setEnabled(false);
        mTenSeconds.setEnabled(false);
        mStatus.setText(R.string.stub_media_recording);
        String video = AppConfig.VIDEO_DIR + System.currentTimeMillis() + ".mp4";
        makeClip(this, String.format(Locale.US,
                "ffmpeg %s -f lavfi -i testsrc=size=480x480:rate=25 -f lavfi -i sine=frequency=440 -t %.2f -c:v libx264 -pix_fmt yuv420p -c:a aac \"%s\"",
                FFMpegUtils.getLogCommand(), ms / 1000f, video), video);
    }

    /**
     * Off the main thread, runs the ffmpeg command that writes {@code video} and takes its first
     * frame as "<video name>.jpg"; then opens VideoPublicActivity with both, or shows a toast,
     * and closes {@code activity}.
     */
    static void makeClip(final Activity activity, final String command, final String video) {
        new Thread() {
            public void run() {
                final String cover = video.substring(0, video.lastIndexOf('.')) + ".jpg";
                final boolean ok = UtilityAdapter.FFmpegRun("", command) == 0
                        && UtilityAdapter.FFmpegRun("", String.format("ffmpeg %s -i \"%s\" -vframes 1 \"%s\"",
                        FFMpegUtils.getLogCommand(), video, cover)) == 0;
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (ok) {
                            Intent intent = new Intent(activity, VideoPublicActivity.class);
                            intent.putExtra(Constant.RECORD_VIDEO_PATH, video);
                            intent.putExtra(Constant.RECORD_VIDEO_CAPTURE, cover);
                            activity.startActivity(intent);
                        } else {
                            Toast.makeText(activity, R.string.stub_media_failed, Toast.LENGTH_SHORT).show();
                        }
                        activity.finish();
                    }
                });
            }
        }.start();
    }
}
