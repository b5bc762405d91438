/*
 * Robolectric tests of the four home tabs: category pages, banners, paged lists and grids, the
 * screens a tap opens, and the Mine tab's counts and entries. They run against a server that
 * already holds the categories, themes, topics and banners named in the checks. Each test
 * publishes or saves its own data first, then waits on the screens while requests finish. Row
 * texts are compared as the pipe-joined output of texts. List positions count header rows, such as
 * the banner, before the first item.
 */
package com.ralnoro.imlz_ishow;

import static com.ralnoro.imlz_ishow.TestEnv.call;
import static com.ralnoro.imlz_ishow.TestEnv.idle;
import static com.ralnoro.imlz_ishow.TestEnv.logInOnScreen;
import static com.ralnoro.imlz_ishow.TestEnv.newUser;
import static com.ralnoro.imlz_ishow.TestEnv.publish;
import static com.ralnoro.imlz_ishow.TestEnv.started;
import static com.ralnoro.imlz_ishow.TestEnv.text;
import static com.ralnoro.imlz_ishow.TestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.*;

import com.etsy.android.grid.StaggeredGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralnoro.imlz_ishow.bean.*;
import com.ralnoro.imlz_ishow.config.AppConfig;
import com.ralnoro.imlz_ishow.db.RegionDb;
import com.ralnoro.imlz_ishow.db.tables.TBHistoryBean;
import com.ralnoro.imlz_ishow.db.tables.TBVideoDraft;
import com.ralnoro.imlz_ishow.presenter.*;
import com.ralnoro.imlz_ishow.ui.activity.MainActivity;
import com.ralnoro.imlz_ishow.ui.activity.find.FindVideoListActivity;
import com.ralnoro.imlz_ishow.ui.activity.personal.*;
import com.ralnoro.imlz_ishow.ui.activity.theme.ThemeDetailActivity;
import com.ralnoro.imlz_ishow.ui.fragment.*;
import com.ralnoro.imlz_ishow.ui.utils.EventManager;
import com.ralnoro.imlz_ishow.ui.widget.*;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.DbManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Issue 6 jobs 1-4: the four home tabs, against the stand-in server. */
public class BrowseTabsTest extends BrowseTestBase {
    // ---------------------------------------------------------------- job 1

    @Test
    public void homeTab_categoriesGridPagingBannerAndProgress() throws Exception {
        // Eleven shares make one full page of ten plus one more. A like on share 3 makes it the
        // most liked, which the banner links to.
        UserBean u = newUser("13900000001", "甲");
        List<ZanVideoBean> shared = new ArrayList<>();
        for (int i = 0; i < 11; i++) {
            shared.add(publish(u, "视频" + i, ""));
        }
        call(r -> new VideoOperPresenter(r).zanVideo(u.user_token, shared.get(3).video_id)).ok();

        MainActivity main = start(MainActivity.class, null);
        waitFor(() -> texts(main.findViewById(R.id.tabs_main_page)).contains("旅行|"));
        assertTrue(texts(main.findViewById(R.id.tabs_main_page)).startsWith("推荐|搞笑|萌宠|旅行|"));

        waitFor(() -> page(main, VideoListFragment.class, "0") != null);
        VideoListFragment home = page(main, VideoListFragment.class, "0");
        PullToRefreshStaggeredGridView pull = home.getView().findViewById(R.id.pull_grid_view);
        StaggeredGridView grid = pull.getRefreshableView();
        // The first page is the banner row plus ten shares.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1 + 10);
        idle();
        assertTrue(texts(grid).contains("视频10|甲|"));

        // The banner (two seeded) moves on by itself and its dots follow; a tap opens the most liked share's feed.
        AutoGallery gallery = grid.findViewById(R.id.headline_image_gallery);
        int first = gallery.getSelectedItemPosition();
        // Five seconds of main-looper time moves the banner on by one item.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(first + 1, gallery.getSelectedItemPosition());
        assertEquals(shared.get(3).share_id, ((BannerBean) gallery.getSelectedItem()).banner_link);
        gallery.performItemClick(gallery.getSelectedView(), gallery.getSelectedItemPosition(), 0);
        Intent feed = started(main, VideoClassificationActivity.class);
        assertEquals(shared.get(3).share_id, ((ZanVideoBean) feed.getSerializableExtra("VIDEO_INFO_DATA")).share_id);

        // Pull up: page 2 (the 11th share), then nothing more.
        home.onPullUpToRefresh(pull);
        waitFor(() -> grid.getAdapter().getCount() == 1 + 11);
        // With the eleventh share loaded there is no third page, so the toast comes at once.
        home.onPullUpToRefresh(pull);
        assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());

        // A re-share leads page 1 with the share mark; scrolled down past it, no cell keeps the mark.
        call(r -> new IShareOperPresenter(r).shareVideo(u.user_token, "1", "转发", shared.get(5).video_id, "", null)).ok();
        home.onPullDownToRefresh(pull);
        waitFor(() -> grid.getAdapter().getCount() == 1 + 10);
        idle();
        // Exactly one visible cell carries the share mark: the re-share at the top.
        assertEquals(1, marks(grid));
        // Dragging 1000 px scrolls the re-share off screen and reuses its cell, so the mark must
        // be cleared whenever a cell is rebound.
        swipeUp(grid, 1000);
        assertEquals(0, marks(grid));

        // Pull down: page 1 again, now led by a new share, which a tap opens in the feed of its category.
        ZanVideoBean newest = publish(u, "新视频", "");
        home.onPullDownToRefresh(pull);
        waitFor(() -> grid.getAdapter().getCount() == 1 + 10);
        grid.performItemClick(null, 0, 0); // the banner row itself opens nothing
        assertEquals(null, shadowOf(main).peekNextStartedActivity());
        // Items start after the header rows, so getHeaderViewsCount() is the position of the first
        // share.
        grid.performItemClick(null, grid.getHeaderViewsCount(), 0);
        feed = started(main, VideoClassificationActivity.class);
        assertEquals(newest.share_id, ((ZanVideoBean) feed.getSerializableExtra("VIDEO_INFO_DATA")).share_id);
        assertEquals("HOME_CATEGORY", feed.getStringExtra("PERSONAL_FANS_FROM_TYPE"));
        assertEquals("0", feed.getStringExtra("position"));

        // Upload progress: 111 shows the bar at its value, 112 hides it.
        ProgressBar bar = main.findViewById(R.id.vp_main_categry).getRootView().findViewById(R.id.pb_progress);
        // Event 111 carries the percent as a string.
        EventManager.post(111, "40");
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());
        EventManager.post(112, null);
        assertEquals(View.GONE, bar.getVisibility());
    }

    // ---------------------------------------------------------------- job 2

    @Test
    public void themeTab_categoriesBannerListPagingOpenDetail() throws Exception {
        // The theme tab shows the two seeded themes under two header rows, one of which is the
        // banner.
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.home_theme).performClick();
        waitFor(() -> texts(main.findViewById(R.id.tabs_theme_page)).startsWith("全部|节日|搞怪|"));
        waitFor(() -> page(main, HomeThemeCategoryFragment.class, "0") != null);
        HomeThemeCategoryFragment all = page(main, HomeThemeCategoryFragment.class, "0");
        PullToRefreshListView pull = all.getView().findViewById(R.id.pull_refresh_list);
        ListView list = pull.getRefreshableView();
        // The banner, then the two seeded themes.
        waitFor(() -> list.getAdapter() != null && items(list) == 2 && list.getHeaderViewsCount() == 2);
        idle();
        assertTrue(texts(list).contains("新年主题上线|") && texts(list).contains("新年快乐|两张笑脸一起拜年|"));

        // The headers take positions 0 and 1, so position 3 is the second theme row, theme 2. The
        // banner opens theme 1.
        list.performItemClick(null, 3, 0);
        Intent detail = started(main, ThemeDetailActivity.class);
        assertEquals("2", ((ThemeBean) detail.getSerializableExtra("THEME_INFO_DATA")).theme_id);
        AutoGallery gallery = list.findViewById(R.id.headline_image_gallery);
        gallery.performItemClick(gallery.getSelectedView(), gallery.getSelectedItemPosition(), 0);
        detail = started(main, ThemeDetailActivity.class);
        assertEquals("1", ((ThemeBean) detail.getSerializableExtra("THEME_INFO_DATA")).theme_id);
        ThemeDetailActivity fromBanner = start(ThemeDetailActivity.class, detail); // author, date and count from the reply
        // The author, time and make count come from the detail request, not from the passed theme,
        // so they are awaited.
        waitFor(() -> text(fromBanner, R.id.tv_public_time).equals("2017-01-20 10:00:00   0次制作"));
        assertEquals("官方", text(fromBanner, R.id.tv_username));

        // Both themes fit on one page, so pulling up loads nothing more.
        all.onPullUpToRefresh(pull);
        assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
        all.onPullDownToRefresh(pull);
        waitFor(() -> !pull.isRefreshing() && items(list) == 2);

        // A pull-down whose banner request fails drops the banner; a tap on a row still opens that row's theme.
        AppConfig.BASE_URL = "http://127.0.0.1:1/";
        all.onPullDownToRefresh(pull);
        long end = System.currentTimeMillis() + 10000;
        // Runs main-looper tasks one at a time and stops as soon as the banner header is gone, so
        // the base URL can be restored before the theme list request goes out. It sleeps while the
        // looper is empty and gives up after 10 s.
        while (list.getHeaderViewsCount() == 2 && System.currentTimeMillis() < end) { // up to the failed banner reply
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(10);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        AppConfig.BASE_URL = TestEnv.server.getBaseUrl(); // the themes that follow load
        waitFor(() -> !pull.isRefreshing() && items(list) == 2 && list.getHeaderViewsCount() == 1);
        // With one header left, position 2 is still the second theme row, theme 2.
        list.performItemClick(null, 2, 0);
        detail = started(main, ThemeDetailActivity.class);
        assertEquals("2", ((ThemeBean) detail.getSerializableExtra("THEME_INFO_DATA")).theme_id);
    }

    // ---------------------------------------------------------------- job 3

    @Test
    public void findTab_topicsOpenTopicVideosWhichOpenTheFeed() throws Exception {
        // The two videos go into different topics, 2 and 3. Only the one in topic 2 should show
        // under that topic.
        UserBean u = newUser("13900000001", "甲");
        ZanVideoBean dance = publish(u, "跳舞视频", "2");
        publish(u, "别的视频", "3");

        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.home_find).performClick();
        waitFor(() -> texts(main.findViewById(R.id.tabs_find_page)).startsWith("热门|生活|"));
        waitFor(() -> page(main, HomeFindCategoryFragment.class, "1") != null);
        // Page "1" is the hot tab, which lists the two seeded topics.
        HomeFindCategoryFragment hot = page(main, HomeFindCategoryFragment.class, "1");
        PullToRefreshListView pull = hot.getView().findViewById(R.id.pull_refresh_list);
        ListView list = pull.getRefreshableView();
        waitFor(() -> list.getAdapter() != null && items(list) == 2);
        idle();
        assertTrue(texts(list).contains("我的家乡") && texts(list).contains("一起跳舞"));
        hot.onPullUpToRefresh(pull);
        assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());

        // Position 2 opens the dance topic, whose id is 2.
        list.performItemClick(null, 2, 0);
        Intent topic = started(main, FindVideoListActivity.class);
        FindVideoListActivity videos = start(FindVideoListActivity.class, topic);
        assertTrue(texts(videos.findViewById(R.id.header_textLeft).getRootView()).contains("一起跳舞"));
        StaggeredGridView grid = ((PullToRefreshStaggeredGridView) videos.findViewById(R.id.pull_grid_view)).getRefreshableView();
        // The discovery banner, then the one video of this topic.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1 + 1);
        idle();
        assertTrue(texts(grid).contains("跳舞视频"));
        grid.performItemClick(null, 0, 0); // the banner row itself opens nothing
        assertEquals(null, shadowOf(videos).peekNextStartedActivity());

        // A video opened from a topic grid tags the feed as coming from a theme activity and
        // passes the topic id. The feed then lists that topic's one video.
        grid.performItemClick(null, grid.getHeaderViewsCount(), 0);
        Intent feed = started(videos, VideoClassificationActivity.class);
        assertEquals("THEME_ACTIVITY", feed.getStringExtra("PERSONAL_FANS_FROM_TYPE"));
        assertEquals("2", feed.getStringExtra("topic_id"));
        VideoClassificationActivity feedScreen = start(VideoClassificationActivity.class, feed);
        RecyclerView rows = feedScreen.findViewById(R.id.video_class_recyclerview);
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        idle();
        assertTrue(texts(rows).contains("跳舞视频"));
    }

    @Test
    public void tabs_leftAndOpenedAgain_showTheirPages() throws Exception {
        // One published share gives the home page a single row to look for.
        publish(newUser("13900000001", "甲"), "视频", "");
        MainActivity main = start(MainActivity.class, null);
        // Each tab, two tabs opened after it that take its view, the page looked at, and the text of its one row shown.
        Object[][] tabs = {{R.id.home_page, R.id.home_theme, R.id.home_find, VideoListFragment.class, "0", "视频|甲|"},
                {R.id.home_theme, R.id.home_find, R.id.home_mine, HomeThemeCategoryFragment.class, "0", "新年快乐|"},
                {R.id.home_find, R.id.home_theme, R.id.home_page, HomeFindCategoryFragment.class, "1", "我的家乡"}};
        // Switching to two other tabs lets their pages take over the shared view area. Coming back
        // must show this tab's page attached again with its row exactly once, so a page added
        // twice or left without its rows fails the check.
        for (Object[] t : tabs) {
            main.findViewById((Integer) t[0]).performClick();
            waitFor(() -> shown(main, t));
            main.findViewById((Integer) t[1]).performClick();
            idle();
            main.findViewById((Integer) t[2]).performClick();
            idle();
            main.findViewById((Integer) t[0]).performClick();
            waitFor(() -> shown(main, t));
        }
    }

    @SuppressWarnings("unchecked")
    private static boolean shown(MainActivity main, Object[] tab) {
        android.support.v4.app.Fragment f = page(main, (Class<android.support.v4.app.Fragment>) tab[3], (String) tab[4]);
        if (f == null || !f.getView().isAttachedToWindow()) {
            return false;
        }
        String rows = texts(f.getView());
        // indexOf equal to lastIndexOf means the row text appears only once.
        return rows.contains((String) tab[5]) && rows.indexOf((String) tab[5]) == rows.lastIndexOf((String) tab[5]);
    }

    /** A finger drawn up the view by dy pixels, in steps. */
    private static void swipeUp(View v, int dy) {
        long t = android.os.SystemClock.uptimeMillis();
        // Starts near the bottom centre so the drag has room to travel up.
        int x = v.getWidth() / 2;
        int y = v.getHeight() - 10;
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // Moves in 20 px steps: dy = 1000 gives 50 moves, followed by the up event at the full
        // distance. All events share one timestamp.
        for (int d = 20; d <= dy; d += 20) {
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, x, y - d, 0));
        }
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, x, y - dy, 0));
        idle();
    }

    private static int marks(StaggeredGridView grid) {
        int n = 0;
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Only attached cells are counted. A cell without the mark view counts as unmarked.
            View mark = grid.getChildAt(i).findViewById(R.id.share_image);
            n += mark != null && mark.getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return n;
    }

    @Test
    public void mineTab_loginOverlayWhenOutCountsAndEntriesWhenIn() throws Exception {
        // While logged out, every Mine entry opens the sign-in overlay instead of its own page.
        MainActivity out = start(MainActivity.class, null);
        out.findViewById(R.id.home_mine).performClick();
        waitFor(() -> out.findViewById(R.id.ll_drafts_box) != null);
        assertTrue(ShadowLog.getLogsForTag("Event").isEmpty()); // the draft count is read with no draft ever saved
        for (int id : new int[]{R.id.mine_login_linearlayout, R.id.llflow_box, R.id.llfans_box, R.id.llmessage_box,
                R.id.ll_video_box, R.id.ll_like_box, R.id.ll_drafts_box}) {
            click(out.findViewById(id));
            started(out, LoginPopPagerActivity.class);
        }

        // Seed data: a fan follows this user, and this user likes the fan's video. Two history
        // rows belong to this user and one to the logged-out id "0", and one draft is saved. The
        // expected play and draft counts are therefore 2 and 1.
        UserBean fan = newUser("13900000002", "乙");
        ZanVideoBean fansVideo = publish(fan, "乙的视频", "");
        UserBean me = newUser("13900000001", "甲");
        publish(me, "一", "");
        publish(me, "二", "");
        call(r -> new VipOperPresenter(r).followUser(fan.user_token, me.user_id)).ok();
        call(r -> new VideoOperPresenter(r).zanVideo(me.user_token, fansVideo.video_id)).ok();
        DbManager db = RegionDb.getInstance().getDbManager();
        for (String owner : new String[]{me.user_id, me.user_id, "0"}) {
            TBHistoryBean h = new TBHistoryBean();
            h.setUser_id(owner);
            h.setShare_id(fansVideo.share_id);
            db.save(h);
        }
        TBVideoDraft draft = new TBVideoDraft();
        draft.setUser_id(me.user_id);
        db.save(draft);
        // The tab that is already open shows zeros until the on-screen login, after which it
        // refreshes both counts.
        assertEquals("0|0", text(out, R.id.tv_play_count) + "|" + text(out, R.id.tv_drafts_count));
        logInOnScreen("13900000001");
        assertEquals("2|1", text(out, R.id.tv_play_count) + "|" + text(out, R.id.tv_drafts_count));

        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.home_mine).performClick();
        // Counts from the server arrive asynchronously, so the video and fan counts are awaited
        // before the rest are read.
        waitFor(() -> main.findViewById(R.id.tv_video_count_mine) != null && text(main, R.id.tv_video_count_mine).equals("2"));
        waitFor(() -> text(main, R.id.tv_fans_count).equals("1"));
        assertEquals("甲", text(main, R.id.tv_username));
        assertEquals("Ta很懒什么都没有说~", text(main, R.id.tv_userlogon));
        assertEquals("0", text(main, R.id.tv_flow_count));
        assertEquals("1", text(main, R.id.tv_like_count));
        assertEquals("2", text(main, R.id.tv_play_count));
        assertEquals("1", text(main, R.id.tv_drafts_count));

        Object[][] entries = {
                {R.id.mine_login_linearlayout, PersonalPageActivity.class, null, null},
                {R.id.llflow_box, FansPageActivity.class, "PERSONAL_FANS_FROM_TYPE", "PERSONAL_FANS_FROM_TYPE_MY_FLOW"},
                {R.id.llfans_box, FansPageActivity.class, "PERSONAL_FANS_FROM_TYPE", "PERSONAL_FANS_FROM_TYPE_FLOW_ME"},
                {R.id.llmessage_box, MessagePageActivity.class, null, null},
                {R.id.ll_video_box, VideoListsPageActivity.class, "PERSONAL_SHARE_VIDEO_FROM_PAGE", "PERSONAL_SHARE_VIDEO_FROM_PAGE_MY"},
                {R.id.ll_like_box, VideoListsPageActivity.class, "PERSONAL_SHARE_VIDEO_FROM_PAGE", "PERSONAL_SHARE_VIDEO_FROM_PAGE_PRAISE"},
                {R.id.ll_history_box, VideoListsPageActivity.class, "PERSONAL_SHARE_VIDEO_FROM_PAGE", "PERSONAL_SHARE_VIDEO_FROM_PAGE_HISTORY"},
                {R.id.ll_drafts_box, DraftsPageActivity.class, null, null},
                {R.id.ll_setup_box, SetupPageActivity.class, null, null}};
        // Each entry must open its page. Where a source extra is listed, the page must receive it,
        // since it tells the page which list to show.
        for (Object[] e : entries) {
            click(main.findViewById((Integer) e[0]));
            Intent i = started(main, (Class<?>) e[1]);
            if (e[2] != null) {
                assertEquals(e[3], i.getStringExtra((String) e[2]));
            }
        }
        // Opening the user's own page earlier in the loop set AppConfig.USER_ID to this user.
        assertEquals(me.user_id, AppConfig.USER_ID);

        UserBean changed = new UserBean();
        changed.user_nick_name = "新名字";
        changed.follow_count = "5";
        changed.zan_count = "6";
        changed.video_count = "7";
        // Events 103 to 105 update the name and counts without a reload, with 105 setting the play
        // count from a string. Event 108 puts the tab back in its logged-out state, resetting the
        // fans and draft counts to 0.
        EventManager.post(103, changed);
        EventManager.post(104, changed);
        EventManager.post(105, "9");
        assertEquals("新名字", text(main, R.id.tv_username));
        assertEquals("5|6|7|9", text(main, R.id.tv_flow_count) + "|" + text(main, R.id.tv_like_count) + "|"
                + text(main, R.id.tv_video_count_mine) + "|" + text(main, R.id.tv_play_count));
        EventManager.post(108, me);
        assertEquals("未登录", text(main, R.id.tv_username));
        assertEquals("0|0", text(main, R.id.tv_fans_count) + "|" + text(main, R.id.tv_drafts_count));
    }

}
