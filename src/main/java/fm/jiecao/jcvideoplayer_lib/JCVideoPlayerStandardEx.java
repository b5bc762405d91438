/*
 * Extends the standard player view so that each setup hides the bottom and loading progress bars
 * and shows the title only in full screen, and so that playback starts only when the player is not
 * already active.
 */
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class JCVideoPlayerStandardEx extends JCVideoPlayerStandard {
    public JCVideoPlayerStandardEx(Context context) {
        super(context);
    }

    public JCVideoPlayerStandardEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean setUp(String url, int screen, Object... objects) {
        // The bars are hidden before super.setUp, so they stay hidden even when setup returns
        // false.
        bottomProgressBar.setVisibility(View.GONE);
        loadingProgressBar.setVisibility(View.GONE);
        // Title visibility changes only when the parent accepts the setup; INVISIBLE keeps the
        // title's layout space in the smaller view.
        if (super.setUp(url, screen, objects)) {
            // show the title only in full-screen mode
            if (currentScreen == SCREEN_WINDOW_FULLSCREEN) {
                titleTextView.setVisibility(View.VISIBLE);
            } else {
                titleTextView.setVisibility(View.INVISIBLE);
            }
            return true;
        }
        return false;
    }

    /** Starts the video when it is idle, failed or finished; one preparing, playing or paused is left as it is. */
    public void togglePlay() {
        if (currentState == CURRENT_STATE_NORMAL || currentState == CURRENT_STATE_ERROR
                || currentState == CURRENT_STATE_AUTO_COMPLETE) {
            startPlayLogic();
        }
    }
}
