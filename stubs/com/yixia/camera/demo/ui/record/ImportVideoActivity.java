package com.yixia.camera.demo.ui.record;

import android.app.Activity;
import android.os.Bundle;

import com.ralnoro.imlz_ishow.R;
import com.ralnoro.imlz_ishow.config.AppConfig;
import com.yixia.weibo.sdk.FFMpegUtils;

/**
 * Stand-in for the yixia demo's video import screen: converts the picked video "source" into an
 * H.264/AAC mp4 in AppConfig.VIDEO_DIR with ffmpeg (which also turns the picture by the file's
 * own rotation), takes the first frame as the cover and opens VideoPublicActivity with "path"
 * and "capture". The caller's "gif" (false) and "orientation" (0) ask for nothing more.
 */
public class ImportVideoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stub_import_video);
        String video = AppConfig.VIDEO_DIR + System.currentTimeMillis() + ".mp4";
        MediaRecorderActivity.makeClip(this, String.format("ffmpeg %s -i \"%s\" -c:v libx264 -pix_fmt yuv420p -c:a aac \"%s\"",
                FFMpegUtils.getLogCommand(), getIntent().getStringExtra("source"), video), video);
    }
}
