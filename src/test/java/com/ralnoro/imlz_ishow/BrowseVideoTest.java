/*
 * Walks through the video feed and the video detail screen the way a user reaches them, after
 * making users and videos through TestEnv and signing a second user in. Each step acts on a view,
 * then checks both what the screen shows and what the server or the local play history now holds.
 * The feed test also covers the auto-play setting and a feed opened from the play history. The
 * detail test covers paged likers, comment paging with one failed page, replies, an empty comment,
 * liking, following and sharing.
 */
package com.ralnoro.imlz_ishow;

import static com.ralnoro.imlz_ishow.TestEnv.call;
import static com.ralnoro.imlz_ishow.TestEnv.idle;
import static com.ralnoro.imlz_ishow.TestEnv.logIn;
import static com.ralnoro.imlz_ishow.TestEnv.newUser;
import static com.ralnoro.imlz_ishow.TestEnv.publish;
import static com.ralnoro.imlz_ishow.TestEnv.started;
import static com.ralnoro.imlz_ishow.TestEnv.text;
import static com.ralnoro.imlz_ishow.TestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.*;

import com.etsy.android.grid.StaggeredGridView;
import com.ralnoro.imlz_ishow.bean.*;
import com.ralnoro.imlz_ishow.config.AppConfig;
import com.ralnoro.imlz_ishow.db.RegionDb;
import com.ralnoro.imlz_ishow.db.tables.TBHistoryBean;
import com.ralnoro.imlz_ishow.presenter.*;
import com.ralnoro.imlz_ishow.ui.activity.personal.*;
import com.ralnoro.imlz_ishow.ui.fragment.*;
import com.ralnoro.imlz_ishow.ui.utils.UserSharedPreferences;
import com.ralnoro.imlz_ishow.ui.widget.*;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.DbManager;

import java.util.List;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandardEx;

/** Issue 6 jobs 5-6: the video feed and the video detail, against the stand-in server. */
public class BrowseVideoTest extends BrowseTestBase {
    @Test
    public void feed_autoPlayLikeFollowShareCommentsAuthorAndFromHistory() throws Exception {
        // Both videos are published before anyone signs in; the later one, "第二", is expected in
        // the top row.
        UserBean author = newUser("13900000001", "作者");
        ZanVideoBean first = publish(author, "第一", "");
        ZanVideoBean second = publish(author, "第二", "");
        UserBean me = logIn(newUser("13900000002", "我"));

        Intent intent = feedFromHome();
        // The home screen from feedFromHome stays open; the feed is a second screen built from the
        // intent it produced.
        VideoClassificationActivity feed = start(VideoClassificationActivity.class, intent);
        RecyclerView rows = feed.findViewById(R.id.video_class_recyclerview);
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        assertTrue(texts(row(rows, 0, R.id.video_class_comment).getRootView()).contains("第二"));
        // The row in view starts playing, which records it in the play history.
        JCVideoPlayerStandardEx player = (JCVideoPlayerStandardEx) row(rows, 0, R.id.video_view);
        // The top row left its normal state without a tap, which is what auto-play means here.
        assertTrue(player.currentState != JCVideoPlayer.CURRENT_STATE_NORMAL);
        DbManager db = RegionDb.getInstance().getDbManager();
        // Only one history row exists yet, so findFirst without an order is enough to tell which
        // video got recorded.
        assertEquals(second.share_id, db.selector(TBHistoryBean.class).where("user_id", "=", me.user_id).findFirst().getShare_id());
        // A row saved by hand for the other video, so the later newest-first query can tell
        // whether the follows added a new history row for the playing video.
        TBHistoryBean watchedSince = new TBHistoryBean();
        watchedSince.setUser_id(me.user_id);
        watchedSince.setShare_id(first.share_id);
        db.save(watchedSince);

        row(rows, 0, R.id.video_class_zan).performClick();
        // The like is counted on the signed-in user's bean once the server has answered, so the
        // wait reads sUserBean and not the row.
        waitFor(() -> "1".equals(AppConfig.sUserBean.zan_count));
        assertEquals("1", ((TextView) row(rows, 0, R.id.tv_praise_count)).getText().toString());

        row(rows, 0, R.id.video_class_focus).performClick();
        // The follow state is read from the feed's private mList by reflection, because the rows
        // are rebuilt after each follow.
        waitFor(() -> "1".equals(((ZanVideoBean) ((List<?>) field(feed, "mList")).get(0)).is_follow));
        assertEquals(1, fans(author));
        // A second tap unfollows only after the confirmation dialog's OK button is pressed.
        row(rows, 0, R.id.video_class_focus).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_cancel_ok).performClick();
        waitFor(() -> "0".equals(((ZanVideoBean) ((List<?>) field(feed, "mList")).get(0)).is_follow));
        assertEquals(0, fans(author));
        // The rows came again with each follow; the video already playing was not recorded again.
        assertEquals(first.share_id, db.selector(TBHistoryBean.class).where("user_id", "=", me.user_id).orderBy("id", true)
                .findFirst().getShare_id());

        // Share: the share menu's own tile opens the in-app dialog, which re-shares with the typed text.
        row(rows, 0, R.id.video_class_share).performClick();
        // In the share menu, the tile labelled with the app's own name opens the in-app share
        // dialog.
        clickDialogButton(feed.getString(R.string.app_name));
        Dialog ishow = ShadowDialog.getLatestDialog();
        ((EditText) ishow.findViewById(R.id.ed_share_content)).setText("转给大家");
        ishow.findViewById(R.id.iv_share_ishow).performClick();
        waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        // The first share in the user's list is the re-share just made, carrying the typed text
        // and the original video_id.
        ZanVideoBeanGroup mine = call(r -> new VipOperPresenter(r).getUserShare(me.user_id, me.user_token, "1")).ok();
        assertEquals("转给大家", mine.list.get(0).share_name);
        assertEquals(second.video_id, mine.list.get(0).video_id);

        row(rows, 0, R.id.video_class_comments).performClick();
        // Only the intent is checked; its VIDEO_INFO_DATA extra must carry the tapped row's share.
        Intent detail = started(feed, VideoClassDetailedActivity.class);
        assertEquals(second.share_id, ((ZanVideoBean) detail.getSerializableExtra("VIDEO_INFO_DATA")).share_id);
        row(rows, 0, R.id.video_class_head).performClick();
        // The author page is started only after some posted work, so the test waits until an
        // activity has been started.
        waitFor(() -> shadowOf(feed).peekNextStartedActivity() != null);
        Intent author_ = started(feed, FansPersonalPageActivity.class);
        assertEquals(author.user_id, ((UserBean) author_.getSerializableExtra("FansInfos")).user_id);
        // The author's id is appended at the end of LIST_USER_ID when their page is opened.
        assertEquals(author.user_id, AppConfig.LIST_USER_ID.get(AppConfig.LIST_USER_ID.size() - 1));

        // Auto-play turned off in the settings: nothing starts by itself.
        UserSharedPreferences.getInstance(feed).set_Auto_Play(true);
        // A new feed is started from the same intent, so the setting is in place before this
        // screen starts; the first feed stays open.
        VideoClassificationActivity quiet = start(VideoClassificationActivity.class, intent);
        RecyclerView quietRows = quiet.findViewById(R.id.video_class_recyclerview);
        waitFor(() -> quietRows.getAdapter().getItemCount() == 2);
        assertEquals(JCVideoPlayer.CURRENT_STATE_NORMAL, ((JCVideoPlayerStandardEx) row(quietRows, 0, R.id.video_view)).currentState);

        // From the play history: the feed of the tapped history row, where following works too.
        Intent h = new Intent(RuntimeEnvironment.getApplication(), VideoListsPageActivity.class)
                .putExtra("PERSONAL_SHARE_VIDEO_FROM_PAGE", "PERSONAL_SHARE_VIDEO_FROM_PAGE_HISTORY");
        VideoListsPageActivity history = start(VideoListsPageActivity.class, h);
        StaggeredGridView grid = ((PullToRefreshStaggeredGridView) history.findViewById(R.id.pull_grid_view)).getRefreshableView();
        // Two history rows remain for this user: the video that auto-played and the one saved by
        // hand.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        grid.performItemClick(null, 1, 0);
        // The feed opened from a history row holds only that one video, as the wait for one item
        // checks.
        VideoClassificationActivity fromHistory = start(VideoClassificationActivity.class, started(history, VideoClassificationActivity.class));
        RecyclerView historyRows = fromHistory.findViewById(R.id.video_class_recyclerview);
        waitFor(() -> historyRows.getAdapter().getItemCount() == 1);
        row(historyRows, 0, R.id.video_class_focus).performClick();
        waitFor(() -> "1".equals(((ZanVideoBean) ((List<?>) field(fromHistory, "mList")).get(0)).is_follow));
        assertEquals(1, fans(author));
    }

    // ---------------------------------------------------------------- job 6

    @Test
    public void detail_playLikersCommentsReplyLikeFollowShareTags() throws Exception {
        UserBean author = newUser("13900000001", "作者");
        ZanVideoBean video = publish(author, "带话题", "1,2");
        // Eleven likers and commenters make both lists longer than the first page of ten. The
        // two-digit suffix puts i % 10 before i / 10, so every number differs: i = 1 gives "10"
        // and i = 10 gives "01".
        for (int i = 0; i < 11; i++) {
            UserBean fan = newUser("1370000000" + (i % 10) + (i / 10), "粉" + i);
            call(r -> new VideoOperPresenter(r).zanVideo(fan.user_token, video.video_id)).ok();
            call(r -> new CommentOperPresenter(r).addComment(fan.user_token, video.share_id, "评论" + fan.user_nick_name, "")).ok();
        }
        // The viewer signs in only after the fans have acted, so none of the likes or comments are
        // theirs.
        UserBean me = logIn(newUser("13900000002", "我"));
        VideoClassificationActivity feed = start(VideoClassificationActivity.class, feedFromHome());
        RecyclerView feedRows = feed.findViewById(R.id.video_class_recyclerview);
        waitFor(() -> feedRows.getAdapter().getItemCount() == 1);
        row(feedRows, 0, R.id.video_class_comments).performClick();
        Intent intent = started(feed, VideoClassDetailedActivity.class);
        DbManager db = RegionDb.getInstance().getDbManager();
        // The feed auto-played the video and recorded it; the history is emptied so that the check
        // after pressing start sees only the detail screen's own record.
        db.delete(TBHistoryBean.class);

        VideoClassDetailedActivity detail = start(VideoClassDetailedActivity.class, intent);
        waitFor(() -> text(detail, R.id.video_class_name).equals("作者"));
        // The video was published with tags "1,2"; the tag cloud shows their names in that order,
        // each followed by '|'.
        assertTrue(texts(detail.findViewById(R.id.tagcloudlayout_container)).equals("我的家乡|一起跳舞|"));
        ((JCVideoPlayerStandardEx) detail.findViewById(R.id.video_view)).startButton.performClick();
        assertEquals(video.share_id, db.selector(TBHistoryBean.class).where("user_id", "=", me.user_id).findFirst().getShare_id());

        // Liked-by: the first page of avatars, expanded to the full list, then its next page.
        waitFor(() -> text(detail, R.id.thumb_count).equals("10"));
        click(detail.findViewById(R.id.ll_expan));
        assertEquals("10人点赞了这个视频", text(detail, R.id.thumb_count));
        RecyclerView more = detail.findViewById(R.id.header_more_recyclerview);
        idle();
        // Adapter position 10 is the load-more item that follows the ten avatars.
        more.findViewHolderForAdapterPosition(10).itemView.findViewById(R.id.tv_load_more).performClick();
        waitFor(() -> text(detail, R.id.thumb_count).equals("11人点赞了这个视频"));
        click(detail.findViewById(R.id.ll_expan)); // collapsed and expanded again: page 1 in place of both pages
        click(detail.findViewById(R.id.ll_expan));
        waitFor(() -> text(detail, R.id.thumb_count).equals("10人点赞了这个视频"));

        // Comments: page 1, and page 2 when scrolled to the bottom.
        RecyclerView comments = detail.findViewById(R.id.comment_recyclerview);
        // The header counts all 11 comments while the list holds only the first page of 10.
        waitFor(() -> text(detail, R.id.tv_comments_count).equals("评论 11"));
        assertEquals(10, comments.getAdapter().getItemCount());
        ObservableScrollView scroll = detail.findViewById(R.id.observableScrollView);
        idle();
        String url = AppConfig.BASE_URL;
        // Port 1 on the local host takes no connections, so the page-2 request fails.
        AppConfig.BASE_URL = "http://127.0.0.1:1/"; // page 2 fails once: the next scroll asks for it again
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight());
        // isLoadMoreComment turning false shows the failed request has ended, so the next scroll
        // to the bottom may ask again.
        waitFor(() -> !(Boolean) field(detail, "isLoadMoreComment"));
        AppConfig.BASE_URL = url;
        // Scrolling to the top and then back to the bottom makes a new bottom hit and so a new
        // page request.
        scroll.scrollTo(0, 0);
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight());
        waitFor(() -> comments.getAdapter().getItemCount() == 11);

        // Comment, reply to the commenter above, and an empty comment.
        EditText box = detail.findViewById(R.id.msg_edittext);
        box.setText("好看");
        scroll.scrollTo(0, 0);
        click(box);
        // Sending reloads the first page, so the list falls back to 10 items, now with the new
        // comment at the top.
        waitFor(() -> comments.getAdapter().getItemCount() == 10 && texts(comments).contains("好看"));
        // Newest first, row 1 is the last fan's comment, just below the user's own; tapping it
        // fills the box with the reply prefix for that fan.
        row(comments, 1, R.id.comment_item).performClick();
        assertEquals("回复@粉10:", box.getText().toString());
        box.append("谢谢");
        click(box);
        // An emptied box shows that the reply was sent.
        waitFor(() -> box.getText().length() == 0);
        CommentBeanGroup all = call(r -> new CommentOperPresenter(r).getComments("1", video.share_id)).ok();
        // On the server's first page the reply is at index 0, "好看" at 1 and the fan's comment at
        // 2; comment_reply holds that fan's user_id.
        assertEquals("回复@粉10:谢谢", all.list.get(0).comment_content);
        assertEquals(all.list.get(2).user_id, all.list.get(0).comment_reply);
        // The box is empty now, so sending is refused with a prompt instead of posting an empty
        // comment.
        click(box);
        assertEquals("请输入评论", ShadowToast.getTextOfLatestToast());

        click(detail.findViewById(R.id.iv_praise));
        waitFor(() -> "1".equals(AppConfig.sUserBean.zan_count));
        // Likers come newest first, so the viewer who just liked is at index 0.
        UserBeanGroup likers = call(r -> new VideoOperPresenter(r).getZanUsers("1", video.video_id)).ok();
        assertEquals(me.user_id, likers.list.get(0).user_id);
        click(detail.findViewById(R.id.video_class_focus));
        // The follow is counted on the signed-in user's bean, as the like was above.
        waitFor(() -> "1".equals(AppConfig.sUserBean.follow_count));
        assertEquals(1, fans(author));

        click(detail.findViewById(R.id.headerRight_tv));
        clickDialogButton(detail.getString(R.string.app_name));
        // No text is typed this time, so the re-share keeps whatever the dialog already holds;
        // only the video_id is checked.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_share_ishow).performClick();
        waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        ZanVideoBeanGroup mine = call(r -> new VipOperPresenter(r).getUserShare(me.user_id, me.user_token, "1")).ok();
        assertEquals(video.video_id, mine.list.get(0).video_id);
    }
}
