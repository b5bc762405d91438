/*
 * Plays a video in a full-screen focusable popup over a translucent backdrop, starting once the
 * player is prepared. While the video plays, a Handler checks the position every 20 ms; at the end
 * it pauses, rewinds to the start and shows the play control. The play-state listener hides or
 * shows that control and restarts the checks. Dismissing the popup releases the player and stops
 * the checks. The listeners and the Handler use the videoViewTouch and mPlayController fields,
 * which only showDialog assigns.
 */
package com.ralnoro.imlz_ishow.ui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.ralnoro.imlz_ishow.R;
import com.yixia.camera.demo.ui.record.views.TextureVideoView;
import com.yixia.camera.demo.ui.record.views.VideoViewTouch;

public class VideoPreviewDialog {

    private static final int HANDLE_PROGRESS = 1;

    private ImageView mPlayController;

    private VideoViewTouch videoViewTouch;

    /**
     * Runs when the video is ready: starts playback and begins the position checks.
     */
    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            videoViewTouch.start();
            mHandler.sendEmptyMessage(HANDLE_PROGRESS);
        }
    };

    private TextureVideoView.OnPlayStateListener playStateListener = new TextureVideoView.OnPlayStateListener() {
        @Override
        public void onStateChanged(boolean isPlaying) {
            if (isPlaying) {
                mPlayController.setVisibility(View.GONE);
                // Resumed playback needs the check loop again, because it stops itself at the end
                // of the video.
                mHandler.sendEmptyMessage(HANDLE_PROGRESS);
            } else {
                mPlayController.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * new Handler() binds to the looper of the thread that builds this object, so instances must
     * be created on a thread that has one, such as the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_PROGRESS:
                    long postion = videoViewTouch.getCurrentPosition();
                    // Reaching or passing the duration counts as the end.
                    if (postion >= videoViewTouch.getDuration()) {
                        // on the end of the video
                        videoViewTouch.pauseClearDelayed();
                        videoViewTouch.seekTo(0);

                        // Removes any queued check so the loop stays stopped until playback starts
                        // and a new message is sent.
                        mHandler.removeMessages(HANDLE_PROGRESS);
                        mPlayController.setVisibility(View.VISIBLE);
                    } else {
                        // Otherwise the handler posts itself again, giving about 50 checks per
                        // second.
                        sendEmptyMessageDelayed(HANDLE_PROGRESS, 20);
                    }
                    break;
            }
        }
    };

    public void showDialog(Context context, String path) {

        View v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.video_preview_dialog, null);
        final PopupWindow window = new PopupWindow(v, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        window.setFocusable(true);

        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        window.setBackgroundDrawable(dw);
        window.setAnimationStyle(R.style.popwindow_anim_center_style);
        // Back and a tap outside also close the popup; the player and the polling end with it.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                videoViewTouch.release();
                mHandler.removeMessages(HANDLE_PROGRESS);
            }
        });
        // The popup is shown first; the player and control views then come from the same inflated
        // view v.
        window.showAtLocation(v, Gravity.CENTER, 0, 0);

        // This assignment is what the listeners and Handler rely on, so none of them can run
        // before showDialog.
        videoViewTouch = (VideoViewTouch) v.findViewById(R.id.preview);
        videoViewTouch.setVideoPath(path);
        videoViewTouch.setOnPreparedListener(preparedListener);
        videoViewTouch.setOnPlayStateListener(playStateListener);
        mPlayController = (ImageView) v.findViewById(R.id.play_controller);

        // Tapping the content area also closes the preview and releases the player.
        v.findViewById(R.id.ll_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (window != null) {
                    videoViewTouch.release();
                    window.dismiss();
                }
            }
        });
    }
}
