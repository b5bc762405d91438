// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.IjkMediaPlayer, which jiecaovideoplayer 4.8.3 calls and
// no registry serves: only the members jiecaovideoplayer uses, handing playback on to android.media.MediaPlayer.
package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;
import android.view.Surface;

import java.io.IOException;
import java.util.Map;

/**
 * IMediaPlayer over android.media.MediaPlayer.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    private final MediaPlayer mp = new MediaPlayer();
    private String dataSource;

    /**
     * The headers are not sent: MediaPlayer takes them only with a Context, and the app passes none.
     */
    public void setDataSource(String path, Map<String, String> headers) throws IOException {
        dataSource = path;
        mp.setDataSource(path);
    }

    public String getDataSource() {
        return dataSource;
    }

    /**
     * Options tune ijkplayer's own decoder; MediaPlayer has no counterpart.
     */
    public void setOption(int category, String name, long value) {
    }

    public void setAudioStreamType(int type) {
        mp.setAudioStreamType(type);
    }

    public void setLooping(boolean looping) {
        mp.setLooping(looping);
    }

    public void setScreenOnWhilePlaying(boolean on) {
        mp.setScreenOnWhilePlaying(on);
    }

    public void setSurface(Surface surface) {
        mp.setSurface(surface);
    }

    public void prepareAsync() {
        mp.prepareAsync();
    }

    public void start() {
        mp.start();
    }

    public void pause() {
        mp.pause();
    }

    public boolean isPlaying() {
        return mp.isPlaying();
    }

    /**
     * MediaPlayer.seekTo takes an int, so this stub narrows the long position to an int, unlike
     * ijkplayer's own IjkMediaPlayer, whose seekTo takes the long as is.
     */
    public void seekTo(long ms) {
        mp.seekTo((int) ms);
    }

    public long getCurrentPosition() {
        return mp.getCurrentPosition();
    }

    public long getDuration() {
        return mp.getDuration();
    }

    @Override
    public int getVideoWidth() {
        return mp.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mp.getVideoHeight();
    }

    public void reset() {
        mp.reset();
    }

    public void release() {
        mp.release();
    }

    public void setOnPreparedListener(final OnPreparedListener l) {
        mp.setOnPreparedListener(m -> l.onPrepared(this));
    }

    public void setOnCompletionListener(final OnCompletionListener l) {
        mp.setOnCompletionListener(m -> l.onCompletion(this));
    }

    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener l) {
        mp.setOnBufferingUpdateListener((m, percent) -> l.onBufferingUpdate(this, percent));
    }

    public void setOnSeekCompleteListener(final OnSeekCompleteListener l) {
        mp.setOnSeekCompleteListener(m -> l.onSeekComplete(this));
    }

    public void setOnErrorListener(final OnErrorListener l) {
        mp.setOnErrorListener((m, what, extra) -> l.onError(this, what, extra));
    }

    public void setOnInfoListener(final OnInfoListener l) {
        mp.setOnInfoListener((m, what, extra) -> l.onInfo(this, what, extra));
    }

    /**
     * MediaPlayer reports no sample aspect ratio, so pixels are taken as square (1:1).
     */
    public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener l) {
        mp.setOnVideoSizeChangedListener((m, w, h) -> l.onVideoSizeChanged(this, w, h, 1, 1));
    }
}
