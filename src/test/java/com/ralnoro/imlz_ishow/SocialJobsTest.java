/*
 * Drives the app's social screens under Robolectric against a test server that TestEnv starts.
 * Each test seeds users, shares, follows and comments through presenter calls, logs a user in,
 * opens activities with intents, and checks rows, counts, toasts and icons. In these assertions
 * lists fill ten rows per page. pull() replays the pull-to-refresh library's release through
 * reflection, and waitFor, pump and settle let replies reach the main looper. Static app state
 * (AppConfig fields, adapter positions, the history table) outlives a test, so setUp resets it;
 * every opened screen goes into `opened` so tearDown can destroy it.
 */
package com.ralnoro.imlz_ishow;

import static com.ralnoro.imlz_ishow.TestEnv.call;
import static com.ralnoro.imlz_ishow.TestEnv.clickAfterPause;
import static com.ralnoro.imlz_ishow.TestEnv.logOut;
import static com.ralnoro.imlz_ishow.TestEnv.newUser;
import static com.ralnoro.imlz_ishow.TestEnv.prefs;
import static com.ralnoro.imlz_ishow.TestEnv.publish;
import static com.ralnoro.imlz_ishow.TestEnv.started;
import static com.ralnoro.imlz_ishow.TestEnv.text;
import static com.ralnoro.imlz_ishow.TestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ralnoro.imlz_ishow.bean.*;
import com.ralnoro.imlz_ishow.config.AppConfig;
import com.ralnoro.imlz_ishow.db.RegionDb;
import com.ralnoro.imlz_ishow.db.tables.TBHistoryBean;
import com.ralnoro.imlz_ishow.presenter.*;
import com.ralnoro.imlz_ishow.ui.activity.MainActivity;
import com.ralnoro.imlz_ishow.ui.activity.personal.*;
import com.ralnoro.imlz_ishow.ui.adapter.FansListAdapter;
import com.ralnoro.imlz_ishow.ui.adapter.VideoListAdapter;
import com.ralnoro.imlz_ishow.ui.utils.SaveUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandardEx;

/** Issue 6 jobs 7-13: search, own and other users' pages, follows and fans, comments, video lists, messages. */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {
    /**
     * Intent extra keys. A screen's mode value is the key plus a suffix, e.g. T + "_MY_FLOW" for
     * my follows and V + "_HISTORY" for play history.
     */
    private static final String T = "PERSONAL_FANS_FROM_TYPE", V = "PERSONAL_SHARE_VIDEO_FROM_PAGE";
    /**
     * The toast a list shows when a pull-up finds no further page; tests compare it with
     * ShadowToast's latest toast.
     */
    private static final String NO_MORE = "没有更多数据";
    /**
     * Ids of the pull-to-refresh wrappers, not of the lists; view() unwraps each one to its inner
     * AbsListView.
     */
    private static final int GRID = R.id.pull_grid_view, LIST = R.id.pull_refresh_list, FIND = R.id.pull_search_grid_view;
    /** Screens the test opened; destroyed after it, so they leave the event bus. */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /**
     * Runs before every test, so each test starts logged out with empty static state.
     */
    @Before
    public void setUp() throws Exception {
        TestEnv.startServer();
        logOut();
        // LIST_USER_ID is a static trail of opened user pages that tests compare by equality, so a
        // leftover id from an earlier test would fail those checks.
        AppConfig.LIST_USER_ID.clear();
        // Cleared so that waitFor("FOLOW".equals(AppConfig.FOLOW)) can only pass after a follow
        // made in this test.
        AppConfig.FOLOW = "";
        // Static adapter positions persist across tests in one JVM, so both are put back to -1
        // here.
        VideoListAdapter.lastPosition = -1;
        FansListAdapter.lastposition = -1;
        // Deletes every play history row; the history test expects exactly the 12 records it saves
        // itself.
        RegionDb.getInstance().getDbManager().delete(TBHistoryBean.class);
    }

    @After
    public void tearDown() {
        // Each screen gets the same lifecycle steps Android would give it, in this order: pause,
        // stop, then destroy.
        for (ActivityController<?> ac : opened) {
            ac.pause().stop().destroy();
        }
        // The list is static, so without clearing, the next test's tearDown would try to destroy
        // these controllers again.
        opened.clear();
    }

    /** Job 7: six top searches; typed and tapped keywords each start a new list; paging follows the last keyword. */
    @Test
    public void search_topAndTypedKeywords_pagingUsesLastKeyword() throws Exception {
        // Eleven "搞笑" shares fill one page of ten plus one row on page 2. The single "萌宠" share
        // matches only the typed keyword.
        UserBean u = newUser("13800000001", "作者");
        for (int i = 1; i <= 11; i++) {
            publish(u, "搞笑" + i, "");
        }
        publish(u, "萌宠小猫", "");

        SearchPageActivity a = open(SearchPageActivity.class, new Intent());
        int[] hot = {R.id.hot_search_one, R.id.hot_search_two, R.id.hot_search_three, R.id.hot_search_four,
                R.id.hot_search_five, R.id.hot_search_six};
        // Hot searches load asynchronously, so the test waits until the sixth slot has text before
        // checking all six.
        waitFor(() -> !text(a, hot[5]).isEmpty());
        String[] top = {"搞笑", "萌宠", "旅行", "美食", "舞蹈", "新年"};
        for (int i = 0; i < 6; i++) {
            assertEquals(top[i], text(a, hot[i]));
        }

        EditText field = a.findViewById(R.id.edittext_search);
        field.setText("萌宠");
        // Fires the editor action the keyboard's search key would send, which starts the search.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AbsListView grid = view(a, FIND);
        // One row: only the "萌宠小猫" share matches "萌宠".
        waitFor(() -> rows(grid) == 1);
        // Once results show, the hot search panel is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.hot_search_linearlayout).getVisibility());

        a.findViewById(R.id.lin_search_one).performClick(); // "搞笑": a new list, not added to the old one
        // Ten rows, not 11: the tapped keyword replaces the list and loads its first page.
        waitFor(() -> rows(grid) == 10);
        assertEquals("搞笑", field.getText().toString());
        pull(a, FIND, false); // page 2 of the tapped keyword
        waitFor(() -> rows(grid) == 11);
        // A third pull-up has no page left, so the toast appears at once, without waiting for a
        // reply.
        pull(a, FIND, false);
        assertEquals(NO_MORE, ShadowToast.getTextOfLatestToast());

        field.setText("没有的词");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Waits for both the empty list and the toast, since the toast alone could arrive before
        // the adapter is cleared.
        waitFor(() -> rows(grid) == 0 && "没有该关键词的视频".equals(ShadowToast.getTextOfLatestToast()));
        // Resets toasts so the next wait can only pass on a toast raised by the pull below.
        ShadowToast.reset();
        pull(a, FIND, true); // an empty reply ends the pull
        waitFor(() -> "没有该关键词的视频".equals(ShadowToast.getTextOfLatestToast()));
        // The header must leave its refreshing state even though the reply was empty.
        assertFalse(ptr(a, FIND).isRefreshing());
    }

    /** Job 8: own info and counts, own shares paged, delete one, open one. */
    @Test
    public void ownPage_infoAndSharesPaged_deleteShare_openVideo() throws Exception {
        UserBean me = newUser("13800000001", "我");
        UserBean fan = newUser("13800000002", "粉丝");
        for (int i = 1; i <= 11; i++) {
            publish(me, "视频" + i, "");
        }
        // The fan follows me, so my fan count is 1 and my follow count stays 0.
        follow(fan, me);
        logInWithProfile(me);

        // The first page of my shares goes in as an extra; the grid starts from it.
        Intent in = new Intent().putExtra("zanVideoBeanGroup", shares(me)); // as HomeMineFragment puts it
        PersonalPageActivity a = open(PersonalPageActivity.class, in);
        AbsListView grid = view(a, GRID);
        waitFor(() -> rows(grid) == 10);
        assertEquals("我", text(a, R.id.tv_username));
        assertEquals("1", text(a, R.id.personal_fans_count));
        assertEquals("0", text(a, R.id.personal_flow_count));
        // The count shows all 11 shares while the grid holds only the first page of 10.
        assertEquals("11", text(a, R.id.tv_video_count));
        pull(a, GRID, false);
        waitFor(() -> rows(grid) == 11);
        pull(a, GRID, false); // last page: says so at once
        assertEquals(NO_MORE, ShadowToast.getTextOfLatestToast());
        assertFalse(ptr(a, GRID).isRefreshing());

        // Lets the grid lay out its rows so row() can find child views.
        settle();
        row(grid, 0).findViewById(R.id.delete_linearlayout).performClick();
        // Deleting asks for confirmation first; the count changes only after OK.
        okDialog();
        // The new count must appear on screen, in AppConfig.sUserBean and in the server's records.
        waitFor(() -> "10".equals(text(a, R.id.tv_video_count)));
        assertEquals("10", AppConfig.sUserBean.video_count);
        assertEquals("10", shares(me).records);

        clickRow(grid, 0);
        Intent open = started(a, VideoClassDetailedActivity.class);
        // The detail screen must receive the same share as grid row 0.
        assertEquals(video(grid, 0).share_id, ((ZanVideoBean) open.getSerializableExtra("VIDEO_INFO_DATA")).share_id);
    }

    /** Job 9: another user's page: info, counts, shares paged, unfollow/follow (109), their follows, back along the trail. */
    @Test
    public void otherUsersPage_follow_theirFollows_backAlongTrail() throws Exception {
        UserBean me = newUser("13800000001", "我");
        UserBean b = newUser("13800000002", "乙");
        UserBean c = newUser("13800000003", "丙");
        for (int i = 1; i <= 11; i++) {
            publish(b, "乙的视频" + i, "");
        }
        publish(c, "丙的视频", "");
        // Chain: me follows b, and b follows c. The trail through these pages is checked later.
        follow(me, b);
        follow(b, c);
        logInWithProfile(me);

        // My follows list, which holds only b.
        FansPageActivity follows = open(FansPageActivity.class, extra(T, T + "_MY_FLOW"));
        AbsListView list = view(follows, LIST);
        waitFor(() -> rows(list) == 1);
        clickRow(list, 0);
        FansPersonalPageActivity pb = next(follows, FansPersonalPageActivity.class);
        // Opening a user's page appends that user's id to the trail.
        assertEquals(Arrays.asList(b.user_id), AppConfig.LIST_USER_ID);
        AbsListView grid = view(pb, GRID);
        // The grid and b's follow count load separately, so the test waits for both.
        waitFor(() -> rows(grid) == 10 && "1".equals(text(pb, R.id.personal_flow_count)));
        assertEquals("乙", text(pb, R.id.tv_username));
        assertEquals("1", text(pb, R.id.personal_fans_count));
        assertEquals("11", text(pb, R.id.tv_video_count));
        pull(pb, GRID, false);
        waitFor(() -> rows(grid) == 11);
        pull(pb, GRID, false); // last page: says so at once
        assertEquals(NO_MORE, ShadowToast.getTextOfLatestToast());

        ImageView icon = pb.findViewById(R.id.follow_icon);
        // res() compares the resource id the icon's drawable was created from.
        assertEquals(R.drawable.already_concerned, res(icon));
        icon.performClick();
        // Unfollowing asks for confirmation; following again below does not.
        okDialog();
        // The follows screen still underneath must update too. Its empty placeholder shows once my
        // reloaded follows come back empty.
        View none = follows.findViewById(R.id.null_fansinfo_lineaer);
        waitFor(() -> none.getVisibility() == View.VISIBLE && "0".equals(AppConfig.sUserBean.follow_count)); // 109 reloads my follows
        assertEquals(R.drawable.follow_icon, res(icon));
        icon.performClick();
        // Following b again hides the placeholder and brings my follow count back to 1.
        waitFor(() -> none.getVisibility() == View.GONE && "1".equals(AppConfig.sUserBean.follow_count));
        // The server also counts me as b's fan again.
        assertEquals("1", fans(b));

        // llflow_box opens the follows list of the user whose page this is.
        pb.findViewById(R.id.llflow_box).performClick(); // b's follows
        FansPageActivity bFollows = next(pb, FansPageActivity.class);
        AbsListView bList = view(bFollows, LIST);
        waitFor(() -> rows(bList) == 1);
        assertEquals(c.user_id, user(bList, 0).user_id);
        clickRow(bList, 0);
        FansPersonalPageActivity pc = next(bFollows, FansPersonalPageActivity.class);
        // The trail now holds b then c, in the order their pages were opened.
        assertEquals(Arrays.asList(b.user_id, c.user_id), AppConfig.LIST_USER_ID);
        AbsListView cGrid = view(pc, GRID);
        waitFor(() -> rows(cGrid) == 1);
        clickRow(cGrid, 0); // c's video: follow c there, then back along the trail
        VideoClassDetailedActivity detail = next(pc, VideoClassDetailedActivity.class);
        // Waits until the detail screen has loaded its author's name before tapping follow.
        waitFor(() -> text(detail, R.id.video_class_name).equals("丙"));
        clickAfterPause(detail, R.id.video_class_focus);
        // Following from the video detail sets AppConfig.FOLOW to "FOLOW".
        waitFor(() -> "FOLOW".equals(AppConfig.FOLOW));
        back(detail, pc);
        // c's page, resumed, shows the follow made on the video screen.
        assertEquals(R.drawable.already_concerned, res(pc.findViewById(R.id.follow_icon)));
        // Leaving a video screen does not change the trail; only leaving user pages does.
        assertEquals(Arrays.asList(b.user_id, c.user_id), AppConfig.LIST_USER_ID);
        back(pc, bFollows);
        waitFor(() -> rows(bList) == 1);
        // Going back from c's page drops c's id from the end of the trail.
        assertEquals(Arrays.asList(b.user_id), AppConfig.LIST_USER_ID);
        back(bFollows, pb);
        assertEquals("乙", text(pb, R.id.tv_username));
        back(pb, follows);
        // Leaving the first user page empties the trail.
        assertTrue(AppConfig.LIST_USER_ID.isEmpty());
    }

    /** Job 10: fans paged, kept by a failed pull-down (issue 21); follow and unfollow from a row change that row's icon; a row opens the user. */
    @Test
    public void fansList_paged_followFromRow_rowOpensUser() throws Exception {
        UserBean me = newUser("13800000001", "我");
        // Eleven fans with numbers 13900000010 to 13900000020: one full page plus one row.
        for (int i = 10; i <= 20; i++) {
            follow(newUser("139000000" + i, "粉" + i), me);
        }
        logInWithProfile(me);
        FansPageActivity a = open(FansPageActivity.class, extra(T, T + "_FLOW_ME"));
        AbsListView list = view(a, LIST);
        waitFor(() -> rows(list) == 10);
        pull(a, LIST, false);
        waitFor(() -> rows(list) == 11);
        String url = AppConfig.BASE_URL;
        // Port 1 on loopback refuses the connection, so the pull-down fails.
        AppConfig.BASE_URL = "http://127.0.0.1:1/"; // a pull-down that fails keeps both pages and their page index
        pull(a, LIST, true);
        waitFor(() -> !ptr(a, LIST).isRefreshing());
        AppConfig.BASE_URL = url;
        // The failed refresh keeps both pages on screen.
        assertEquals(11, rows(list));
        pull(a, LIST, false);
        // The list still knows it is on the last page, so the pull-up toasts at once.
        assertEquals(NO_MORE, ShadowToast.getTextOfLatestToast());
        settle();

        UserBean second = user(list, 1);
        ImageView icon0 = row(list, 0).findViewById(R.id.iv_guanzhu);
        ImageView icon1 = row(list, 1).findViewById(R.id.iv_guanzhu);
        // None of my fans is followed back yet, so every row starts with the attention icon.
        assertEquals(R.drawable.attention, res(icon1));
        icon1.performClick();
        // The tapped row's icon changes before any reply arrives, and row 0's icon stays as it
        // was.
        assertEquals(R.drawable.guanzhu_icon, res(icon1));
        assertEquals(R.drawable.attention, res(icon0));
        waitFor(() -> "1".equals(AppConfig.sUserBean.follow_count));
        // The server's fan count for that user confirms the follow.
        assertEquals("1", fans(second));

        settle();
        // The row is looked up again after settling instead of reusing the old view reference.
        icon1 = row(list, 1).findViewById(R.id.iv_guanzhu);
        icon1.performClick();
        // Unfollowing from a row asks for confirmation, just as on a user's page.
        okDialog();
        assertEquals(R.drawable.attention, res(icon1));
        waitFor(() -> "0".equals(AppConfig.sUserBean.follow_count));
        assertEquals("0", fans(second));

        clickRow(list, 1);
        FansPersonalPageActivity p = next(a, FansPersonalPageActivity.class);
        assertEquals(second.user_nick_name, text(p, R.id.tv_username));
        // A row opened from a fans list starts the trail with that user alone.
        assertEquals(Arrays.asList(second.user_id), AppConfig.LIST_USER_ID);
    }

    /** Job 11: "@me" and "comments" lists, paged; a row opens the commenter's page, whose lists then work. */
    @Test
    public void commentLists_paged_rowOpensCommentersPage() throws Exception {
        UserBean me = newUser("13800000001", "我");
        UserBean b = newUser("13800000002", "乙");
        UserBean c = newUser("13800000003", "丙");
        ZanVideoBean mine = publish(me, "我的视频", "");
        ZanVideoBean theirs = publish(c, "丙的视频", "");
        for (int i = 1; i <= 11; i++) {
            comment(b, mine, "评论" + i, "");
        }
        // c's reply names me, so it is the only row in my "@me" list.
        comment(c, theirs, "回复你", me.user_id);
        // b follows c, so the commenter's follows list later shows c.
        follow(b, c);
        logInWithProfile(me);

        // The _MINE mode is the "@me" list.
        CommentPageActivity at = open(CommentPageActivity.class, extra(T, T + "_MINE"));
        AbsListView atList = view(at, LIST);
        waitFor(() -> rows(atList) == 1);
        settle();
        assertEquals("回复你", text(row(atList, 0), R.id.tv_signature));

        CommentPageActivity a = open(CommentPageActivity.class, extra(T, T + "_COMMENT"));
        assertEquals("评论", text(a, R.id.title));
        AbsListView list = view(a, LIST);
        waitFor(() -> rows(list) == 10);
        pull(a, LIST, false);
        waitFor(() -> rows(list) == 11);
        settle();
        // Comments list newest first, so "评论11" from b is in row 0 after both pages load.
        assertEquals("乙", text(row(list, 0), R.id.tv_name));
        assertEquals("评论11", text(row(list, 0), R.id.tv_signature));

        clickRow(list, 0);
        FansPersonalPageActivity p = next(a, FansPersonalPageActivity.class);
        assertEquals("乙", text(p, R.id.tv_username));
        p.findViewById(R.id.llflow_box).performClick(); // the commenter's follows
        AbsListView bList = view(next(p, FansPageActivity.class), LIST);
        waitFor(() -> rows(bList) == 1);
        assertEquals(c.user_id, user(bList, 0).user_id);
        p.onBackPressed();
        // Going back from the commenter's page empties the trail again.
        assertTrue(AppConfig.LIST_USER_ID.isEmpty());
    }

    /** Job 12: my videos paged, liked videos, play history from SaveUtils' rows; history opens the feed; clear history. */
    @Test
    public void videoLists_myLikedAndHistory_openFeed_clearHistory() throws Exception {
        UserBean me = newUser("13800000001", "我");
        UserBean b = newUser("13800000002", "乙");
        List<ZanVideoBean> watched = new ArrayList<>();
        for (int i = 1; i <= 11; i++) {
            watched.add(publish(me, "我的" + i, ""));
        }
        ZanVideoBean liked = publish(b, "乙的视频", "");
        ZanVideoBean other = publish(b, "乙的另一个", "");
        call(r -> new VideoOperPresenter(r).zanVideo(me.user_token, liked.video_id)).ok();
        call(r -> new IShareOperPresenter(r).shareVideo(me.user_token, "1", "转发", liked.video_id, liked.share_image, null)).ok();
        logInWithProfile(me);

        VideoListsPageActivity my = open(VideoListsPageActivity.class, extra(V, V + "_MY"));
        AbsListView myGrid = view(my, GRID);
        waitFor(() -> rows(myGrid) == 10); // own uploads only, not the re-share
        pull(my, GRID, false);
        waitFor(() -> rows(myGrid) == 11);

        VideoListsPageActivity praise = open(VideoListsPageActivity.class, extra(V, V + "_PRAISE"));
        AbsListView praiseGrid = view(praise, GRID);
        waitFor(() -> rows(praiseGrid) == 1);
        assertEquals(liked.share_id, video(praiseGrid, 0).share_id);

        // The mine tab on MainActivity shows the play count, which is checked after the records
        // are saved.
        MainActivity main = open(MainActivity.class, new Intent());
        main.findViewById(R.id.home_mine).performClick();
        settle();
        JCVideoPlayerStandardEx player = new JCVideoPlayerStandardEx(praise);
        // The player is put in the playing state before each record is saved.
        player.currentState = JCVideoPlayer.CURRENT_STATE_PLAYING;
        // Trace: removing index 10 leaves mine 1-10. Inserting liked at 0 and appending other
        // gives 12 entries: liked, mine 1-10, other.
        watched.remove(10); // 12 watched: liked, ten of mine, then other
        watched.add(0, liked);
        watched.add(other);
        for (ZanVideoBean v : watched) {
            SaveUtils.getInstance().SavePlayRecored(player, v);
        }
        // The mine tab counts all 12 saved records.
        assertEquals("12", text(main, R.id.tv_play_count));
        VideoListsPageActivity history = open(VideoListsPageActivity.class, extra(V, V + "_HISTORY"));
        AbsListView hGrid = view(history, GRID);
        waitFor(() -> rows(hGrid) == 10);
        pull(history, GRID, false);
        // History pages like the other lists: 10 rows, then 2 more on pull-up.
        waitFor(() -> rows(hGrid) == 12);
        for (int i = 0; i < 12; i++) {
            // Newest first, so row i holds watched[11 - i]; row 0 is other, the last one saved.
            assertEquals(watched.get(11 - i).share_id, video(hGrid, i).share_id); // newest first
        }
        clickRow(hGrid, 0);
        Intent feed = started(history, VideoClassificationActivity.class);
        assertEquals(other.share_id, ((ZanVideoBean) feed.getSerializableExtra("VIDEO_INFO_DATA")).share_id);
        // The feed receives the tapped row's position in the history list, here 0.
        assertEquals(0, feed.getIntExtra("History_Position", -1));

        // The header's right button clears the history after an OK.
        history.findViewById(R.id.headerRight).performClick(); // "清空"
        okDialog();
        assertEquals(0, rows(hGrid));
        // Clearing empties both the list and the history table, and the empty placeholder appears.
        assertEquals(0, RegionDb.getInstance().getDbManager().selector(TBHistoryBean.class).count());
        assertEquals(View.VISIBLE, history.findViewById(R.id.null_info_lineaer).getVisibility());
    }

    /** Job 13: the message centre opens new friends, likes, comments and @me; the placeholder lists show their rows and end a pull. */
    @Test
    public void messages_openNewFriendsLikesAndComments() throws Exception {
        logInWithProfile(newUser("13800000001", "我"));
        MessagePageActivity m = open(MessagePageActivity.class, new Intent());

        clickAfterPause(m.findViewById(R.id.ll_newfrend_box));
        NewFrendPageActivity friends = next(m, NewFrendPageActivity.class);
        // Ten rows are there at once, with no wait, so this list is filled without a server reply.
        assertEquals(10, rows(view(friends, LIST)));
        settle();
        assertEquals("神马都拍助手0", text(row(view(friends, LIST), 0), R.id.tv_name));
        pull(friends, LIST, true);
        // Pulling down a placeholder list ends the refresh right away.
        assertFalse(ptr(friends, LIST).isRefreshing());

        clickAfterPause(m.findViewById(R.id.ll_thumbs_box));
        ThumbsPageActivity thumbs = next(m, ThumbsPageActivity.class);
        settle();
        assertEquals("小蜜桃0", text(row(view(thumbs, LIST), 0), R.id.tv_name));
        pull(thumbs, LIST, false);
        // A pull-up on the likes list also ends right away.
        assertFalse(ptr(thumbs, LIST).isRefreshing());

        clickAfterPause(m.findViewById(R.id.ll_comment_box));
        assertEquals("评论", text(next(m, CommentPageActivity.class), R.id.title));
        clickAfterPause(m.findViewById(R.id.ll_mine_box));
        // The comment and "@me" entries open the same activity; only the title differs.
        assertEquals("@我的", text(next(m, CommentPageActivity.class), R.id.title));
    }

    /** Activities (e) 8: after a pull that brings an empty reply, the header stops and the next pull loads again. */
    @Test
    public void emptyReplyOnPull_leavesListRefreshable() throws Exception {
        UserBean me = newUser("13800000001", "我");
        UserBean b = newUser("13800000002", "乙");
        logInWithProfile(me);
        // Searches "猫" before any share matches, so the first round of pulls gets empty replies.
        Activity search = open(SearchPageActivity.class, new Intent());
        EditText field = search.findViewById(R.id.edittext_search);
        field.setText("猫");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // b's profile, fetched with my token, is the FansInfos extra for b's page as others see
        // it.
        UserBean bSeen = call(r -> new VipOperPresenter(r).getUserInfo(b.user_id, me.user_token)).ok();
        // Each entry pairs a screen with its pull-to-refresh wrapper id.
        Object[][] screens = {{search, FIND},
                {open(PersonalPageActivity.class, new Intent()), GRID},
                {open(FansPersonalPageActivity.class, new Intent().putExtra("FansInfos", bSeen)), GRID},
                {open(CommentPageActivity.class, extra(T, T + "_COMMENT")), LIST},
                {open(FansPageActivity.class, extra(T, T + "_MY_FLOW")), LIST},
                {open(VideoListsPageActivity.class, extra(V, V + "_MY")), GRID}};
        settle();
        for (Object[] s : screens) {
            pull((Activity) s[0], (int) s[1], true);
        }
        // Gives all six requests 1.5 s of real time to be answered before any header is checked.
        pump(1500);
        for (Object[] s : screens) {
            // The screen's class name is the failure message, so a failure shows which screen
            // stayed refreshing.
            assertFalse(s[0].getClass().getSimpleName(), ptr((Activity) s[0], (int) s[1]).isRefreshing());
        }

        // Gives every screen data for its next pull: a comment on my video, a "猫" share for
        // search, and b as a follow with a video of their own.
        comment(b, publish(me, "小猫", ""), "好看", "");
        publish(b, "乙的猫", "");
        follow(me, b);
        for (Object[] s : screens) {
            pull((Activity) s[0], (int) s[1], true);
        }
        for (Object[] s : screens) {
            AbsListView list = view((Activity) s[0], (int) s[1]);
            // Each screen must load at least one row on this pull, so the earlier empty reply left
            // it refreshable.
            waitFor(() -> rows(list) >= 1);
        }
    }

    /** Issue 21 finds 4, 26, issue 28 find 56: an empty later page leaves the comments and a user's videos shown; a failed pull-down keeps the comments. */
    @Test
    public void emptyLaterPage_failedRefresh_keepRowsShown() throws Exception {
        UserBean me = newUser("13800000001", "我");
        UserBean b = newUser("13800000002", "乙");
        ZanVideoBean gone = publish(me, "要删的", "");
        ZanVideoBean kept = publish(me, "留下的", "");
        // gone's comment is written first, so with newest first it becomes the 11th, alone on page
        // 2.
        comment(b, gone, "评论", "");
        for (int i = 1; i <= 10; i++) {
            comment(b, kept, "评论" + i, "");
        }
        logInWithProfile(me);
        CommentPageActivity a = open(CommentPageActivity.class, extra(T, T + "_COMMENT"));
        AbsListView list = view(a, LIST);
        waitFor(() -> rows(list) == 10);
        // Deleting gone takes its comment with it, so the pull-up below gets an empty page 2.
        call(r -> new IShareOperPresenter(r).delShareVideo(me.user_token, gone.share_id)).ok(); // its comment was page 2
        pull(a, LIST, false);
        waitFor(() -> !ptr(a, LIST).isRefreshing());
        // An empty later page leaves the list visible instead of hiding it.
        assertEquals(View.VISIBLE, ptr(a, LIST).getVisibility());

        String url = AppConfig.BASE_URL;
        // Same unreachable address as in the fans test; the pull-down fails.
        AppConfig.BASE_URL = "http://127.0.0.1:1/"; // the server can't be reached
        pull(a, LIST, true);
        waitFor(() -> !ptr(a, LIST).isRefreshing());
        AppConfig.BASE_URL = url;
        // The failed refresh keeps the ten comments already shown.
        assertEquals(10, rows(list));

        for (int i = 1; i <= 11; i++) {
            publish(b, "乙的视频" + i, "");
        }
        logInWithProfile(b); // b's own page, and b's page as others see it
        Activity[] pages = {open(PersonalPageActivity.class, new Intent()),
                open(FansPersonalPageActivity.class, new Intent().putExtra("FansInfos", AppConfig.sUserBean))};
        for (Activity p : pages) {
            waitFor(() -> rows(view(p, GRID)) == 10);
        }
        // Deleting one of b's 11 videos leaves 10, so page 2 of either grid comes back empty.
        call(r -> new IShareOperPresenter(r).delShareVideo(b.user_token, video(view(pages[0], GRID), 0).share_id)).ok();
        for (Activity p : pages) {
            pull(p, GRID, false); // page 2 is empty now
            waitFor(() -> !ptr(p, GRID).isRefreshing());
            // Both grids stay visible after the empty page.
            assertEquals(p.getClass().getSimpleName(), View.VISIBLE, ptr(p, GRID).getVisibility());
        }
    }

    /** Issue 21 find 34: unfollowing on a user's page reloads my follows from page 1, not from the page last loaded. */
    @Test
    public void follows_unfollowOnUsersPage_reloadsFromFirstPage() throws Exception {
        UserBean me = newUser("13800000001", "我");
        // Twelve follows, 13900000010 to 13900000021: a full page plus two rows.
        for (int i = 10; i <= 21; i++) {
            follow(me, newUser("139000000" + i, "关注" + i));
        }
        logInWithProfile(me);
        FansPageActivity a = open(FansPageActivity.class, extra(T, T + "_MY_FLOW"));
        AbsListView list = view(a, LIST);
        waitFor(() -> rows(list) == 10);
        pull(a, LIST, false);
        waitFor(() -> rows(list) == 12);
        clickRow(list, 0);
        FansPersonalPageActivity p = next(a, FansPersonalPageActivity.class);
        p.findViewById(R.id.follow_icon).performClick();
        okDialog();
        // After the unfollow, 11 remain and the list reloads from page 1, so ten rows show instead
        // of 12.
        waitFor(() -> rows(list) == 10); // event 109: page 1 of the 11 left
    }

    /** Logs u in the way LoginPageActivity does: prefs, then the profile as sUserBean with the token put back. */
    private static void logInWithProfile(UserBean u) throws InterruptedException {
        // Stores id, token and the login flag in the app's preferences before the profile is
        // fetched.
        prefs().setId_Token_Flag(u.user_id, u.user_token, true);
        AppConfig.sUserBean = call(r -> new VipOperPresenter(r).getUserInfo(u.user_id, u.user_token)).ok();
        // The token is put on the fetched profile, since screens read it from AppConfig.sUserBean.
        AppConfig.sUserBean.user_token = u.user_token;
    }

    private static void follow(UserBean who, UserBean whom) throws InterruptedException {
        // Makes `who` follow `whom` on the server, before any screen is opened.
        call(r -> new VipOperPresenter(r).followUser(who.user_token, whom.user_id)).ok();
    }

    private static void comment(UserBean who, ZanVideoBean on, String text, String replyTo) throws InterruptedException {
        // An empty replyTo writes a plain comment; a user id makes it a reply to that user.
        call(r -> new CommentOperPresenter(r).addComment(who.user_token, on.share_id, text, replyTo)).ok();
    }

    private static ZanVideoBeanGroup shares(UserBean u) throws InterruptedException {
        // Only page "1" of the user's shares; its records field holds the total count.
        return call(r -> new VipOperPresenter(r).getUserShare(u.user_id, u.user_token, "1")).ok();
    }

    private static String fans(UserBean u) throws InterruptedException {
        // Fan count read from the records of the first fans page, requested without a token.
        return call(r -> new VipOperPresenter(r).getUserFans(u.user_id, null, "1")).<UserBeanGroup>ok().records;
    }

    private static Intent extra(String key, String value) {
        return new Intent().putExtra(key, value);
    }

    private static <T extends Activity> T open(Class<T> c, Intent in) {
        // The intent gets its target class here, so callers can pass one built for extras only.
        in.setClass(RuntimeEnvironment.getApplication(), c);
        // setup() takes the activity through create, start and resume. The controller is kept so
        // tearDown and back() can reach it.
        ActivityController<T> ac = Robolectric.buildActivity(c, in).setup();
        opened.add(ac);
        return ac.get();
    }

    private static <T extends Activity> T next(Activity from, Class<T> c) {
        // Opens the activity that `from` asked to start, with the exact intent it sent.
        return open(c, started(from, c));
    }

    /** Back from top to the screen under it, as Android does: top goes, and under, stopped while top showed, restarts. */
    private static void back(Activity top, Activity under) {
        top.onBackPressed();
        // get() throws if `under` was not opened through open(). The restart and resume let the
        // screen refresh as it would on Android.
        opened.stream().filter(ac -> ac.get() == under).findFirst().get().pause().stop().restart().resume();
    }

    private static int headers(AbsListView list) {
        // Pull-to-refresh lists wrap their adapter to add headers. Without the wrapper the count
        // is 0.
        return list.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) list.getAdapter()).getHeadersCount() : 0;
    }

    private static View row(AbsListView list, int i) {
        // Converts a data index to a child index. Example: with one header and first visible
        // position 0, data row 0 is child 1.
        return list.getChildAt(i + headers(list) - list.getFirstVisiblePosition());
    }

    private static ZanVideoBean video(AbsListView list, int i) {
        // Reads the adapter item at i directly, with no header offset added.
        return (ZanVideoBean) list.getAdapter().getItem(i);
    }

    private static UserBean user(AbsListView list, int i) {
        // Unlike video(), this adds the header count, so i counts data rows only.
        return (UserBean) list.getAdapter().getItem(i + headers(list));
    }

    private static void clickRow(AbsListView list, int i) {
        // Settles first so the row's view exists; getPositionForView then gives the adapter
        // position, headers included.
        settle();
        View row = row(list, i);
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    /** Data rows, without pull-to-refresh headers and footers. */
    private static int rows(AbsListView list) {
        Adapter ad = list.getAdapter();
        if (ad instanceof HeaderViewListAdapter) {
            ad = ((HeaderViewListAdapter) ad).getWrappedAdapter();
        }
        // Counts the wrapped adapter, so headers and footers never count as rows; a missing
        // adapter counts as 0.
        return ad == null ? 0 : ad.getCount();
    }

    @SuppressWarnings("unchecked")
    private static PullToRefreshBase<View> ptr(Activity a, int id) {
        return (PullToRefreshBase<View>) a.findViewById(id);
    }

    private static AbsListView view(Activity a, int ptrId) {
        // The wrapper's refreshable view is the grid or list that holds the rows.
        return (AbsListView) ptr(a, ptrId).getRefreshableView();
    }

    /** What the library does when a pull is released: header to refreshing, then the listener. */
    @SuppressWarnings("unchecked")
    private static void pull(Activity a, int id, boolean down) throws Exception {
        PullToRefreshBase<View> v = ptr(a, id);
        // mCurrentMode tells the screen's listener which way the pull went. mOnRefreshListener2 is
        // the listener the screen registered.
        Field mode = PullToRefreshBase.class.getDeclaredField("mCurrentMode"), l = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        Method state = PullToRefreshBase.class.getDeclaredMethod("setState", PullToRefreshBase.State.class, boolean[].class);
        mode.setAccessible(true);
        l.setAccessible(true);
        state.setAccessible(true);
        // Pull-down maps to PULL_FROM_START and pull-up to PULL_FROM_END.
        mode.set(v, down ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.PULL_FROM_END);
        // Puts the header into REFRESHING first, so the screen's later call that ends the refresh
        // has a refresh to end.
        state.invoke(v, PullToRefreshBase.State.REFRESHING, new boolean[]{true});
        // The listener is called directly, on the test thread, as the library would after a
        // release.
        PullToRefreshBase.OnRefreshListener2<View> listener = (PullToRefreshBase.OnRefreshListener2<View>) l.get(v);
        if (down) {
            listener.onPullDownToRefresh(v);
        } else {
            listener.onPullUpToRefresh(v);
        }
    }

    private static void okDialog() {
        // Clicks OK on the most recent dialog; it must already be showing.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_cancel_ok).performClick();
    }

    private static void settle() {
        // Advances the paused main looper 400 ms of virtual time, running posted tasks such as
        // layout and delayed callbacks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** Pumps the main looper for ms of real time, so replies to earlier requests arrive. */
    private static void pump(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            // Each pass runs everything queued on the main looper, then sleeps 20 ms so replies
            // from other threads can be posted.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static int res(ImageView v) {
        // The resource id the drawable was created from, which the tests compare with R.drawable
        // ids.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }
}
