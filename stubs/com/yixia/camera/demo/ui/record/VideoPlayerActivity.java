package com.yixia.camera.demo.ui.record;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;

import com.ralnoro.imlz_ishow.R;
import com.ralnoro.imlz_ishow.ui.activity.video.VideoPublicActivity;
import com.yixia.camera.demo.ui.record.views.VideoViewTouch;
import com.yixia.camera.demo.util.Constant;

/**
 * Stand-in for the yixia demo's video player screen: plays "path" (a tap pauses or resumes) and,
 * on "next", opens VideoPublicActivity with the extras it got ("path", "capture",
 * "VIDEO_THEME_OBJECT").
 */
public class VideoPlayerActivity extends Activity {

    private VideoViewTouch mVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stub_video_player);
        mVideoView = (VideoViewTouch) findViewById(R.id.stub_player_video);
        mVideoView.setVideoPath(getIntent().getStringExtra(Constant.RECORD_VIDEO_PATH));
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mVideoView.start();
            }
        });
        findViewById(R.id.stub_player_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VideoPlayerActivity.this, VideoPublicActivity.class);
                intent.putExtras(getIntent());
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        mVideoView.pauseClearDelayed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mVideoView.release();
    }
}
