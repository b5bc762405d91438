/*
 * Records the shares a user plays. SavePlayRecored saves at once when the given player has already
 * started. Otherwise it parks the share in waiting and registers this instance as the player's
 * action listener, so onEvent saves it when a start event arrives for the same url. save keeps one
 * row per share, trims the user's history and posts the count.
 */
package com.ralnoro.imlz_ishow.ui.utils;

import android.text.TextUtils;

import com.ralnoro.imlz_ishow.bean.ZanVideoBean;
import com.ralnoro.imlz_ishow.config.AppConfig;
import com.ralnoro.imlz_ishow.db.RegionDb;
import com.ralnoro.imlz_ishow.db.tables.TBHistoryBean;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

import java.util.List;

import fm.jiecao.jcvideoplayer_lib.JCUserActionStandard;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandardEx;

/**
 * Play history: a share counts as played once its player starts, and is then stored in
 * TBHistoryBean for the current user as the newest row; only the newest 200 are kept. The new
 * count is posted as event 105.
 */
public class SaveUtils implements JCUserActionStandard {
    private static final int MAX_RECORDS = 200;
    private static final SaveUtils instance = new SaveUtils();

    /** The share waiting for its player to start, or null. */
    private ZanVideoBean waiting;

    public static SaveUtils getInstance() {
        return instance;
    }

    /** Records the share now if its player has started, or else when the player starts. */
    public void SavePlayRecored(JCVideoPlayerStandardEx player, ZanVideoBean bean) {
        // Any state other than NORMAL and ERROR means playback has begun, so the share is saved
        // now and an older wait is dropped.
        if (player.currentState != JCVideoPlayer.CURRENT_STATE_NORMAL
                && player.currentState != JCVideoPlayer.CURRENT_STATE_ERROR) {
            waiting = null;
            save(bean);
        } else {
            // Only one share waits at a time; a later call replaces it.
            waiting = bean;
            // The player keeps only a weak reference; this singleton holds itself.
            JCVideoPlayer.setJcUserAction(this);
        }
    }

    /** Stops waiting for a player to start. */
    public void stopSaveRecored() {
        waiting = null;
    }

    @Override
    public void onEvent(int type, String url, int screen, Object... objects) {
        // The four start actions defined by JCUserActionStandard count as starting playback.
        boolean start = type == ON_CLICK_START_ICON || type == ON_CLICK_START_ERROR
                || type == ON_CLICK_START_AUTO_COMPLETE || type == ON_CLICK_START_THUMB;
        // The url check ignores starts of other videos, and waiting is cleared after the save so a
        // later start does not record the share again.
        if (start && waiting != null && TextUtils.equals(url, waiting.video_url)) {
            save(waiting);
            waiting = null;
        }
    }

    private void save(ZanVideoBean bean) {
        String userId = AppConfig.sUserBean.user_id;
        DbManager db = RegionDb.getInstance().getDbManager();
        try {
            // Deleting this user's earlier row for the share first keeps one row per share, so
            // replaying it moves it to the newest place.
            db.delete(TBHistoryBean.class, WhereBuilder.b("user_id", "=", userId).and("share_id", "=", bean.share_id));
            TBHistoryBean row = new TBHistoryBean();
            row.setUser_id(userId);
            row.setShare_id(bean.share_id);
            db.save(row);
            // The true flag sorts by id descending, newest first, so index 200 onward holds the
            // oldest rows.
            List<TBHistoryBean> rows = db.selector(TBHistoryBean.class).where("user_id", "=", userId).orderBy("id", true).findAll();
            for (int i = MAX_RECORDS; i < rows.size(); i++) {
                db.delete(rows.get(i));
            }
            // rows still counts the deleted rows, hence the cap: with 203 rows, 3 are deleted and
            // "200" is posted.
            EventManager.post(105, Math.min(rows.size(), MAX_RECORDS) + "");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
