/*
 * Gives the browsing tests a fresh app state and helpers to find fragments, rows, texts and dialog
 * buttons in running screens. setUp resets cached singletons, empties the history and draft tables
 * and clears app-wide statics, so no test sees a user, follow list or list position left by an
 * earlier one. Every screen built through start is kept in started, and tearDown takes each of
 * them down. Subclasses reach the feed with feedFromHome, read and tap rows with row and click,
 * and count a user's fans with fans, which goes through a presenter call.
 */
package com.ralnoro.imlz_ishow;

import static com.ralnoro.imlz_ishow.TestEnv.call;
import static com.ralnoro.imlz_ishow.TestEnv.clearStatic;
import static com.ralnoro.imlz_ishow.TestEnv.idle;
import static com.ralnoro.imlz_ishow.TestEnv.started;
import static com.ralnoro.imlz_ishow.TestEnv.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.etsy.android.grid.StaggeredGridView;
import com.ralnoro.imlz_ishow.bean.*;
import com.ralnoro.imlz_ishow.config.AppConfig;
import com.ralnoro.imlz_ishow.db.RegionDb;
import com.ralnoro.imlz_ishow.db.tables.TBHistoryBean;
import com.ralnoro.imlz_ishow.db.tables.TBVideoDraft;
import com.ralnoro.imlz_ishow.presenter.*;
import com.ralnoro.imlz_ishow.ui.activity.MainActivity;
import com.ralnoro.imlz_ishow.ui.activity.personal.*;
import com.ralnoro.imlz_ishow.ui.adapter.VideoListAdapter;
import com.ralnoro.imlz_ishow.ui.fragment.*;
import com.ralnoro.imlz_ishow.ui.utils.UserSharedPreferences;
import com.ralnoro.imlz_ishow.ui.widget.*;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

/** Set-up and helpers of the issue 6 browsing tests: the stand-in server, a signed-in user, shares, screens started as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
public abstract class BrowseTestBase {
    /**
     * Holds every controller that start builds, so tearDown can end each one; a screen built
     * without start stays alive after the test.
     */
    protected final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // clearStatic is given each class with the name of its static field, so renaming either
        // field breaks set-up here and not in the app.
        TestEnv.startServer();
        clearStatic(UserSharedPreferences.class, "userSharedPreferences");
        clearStatic(RegionDb.class, "instance");
        // RegionDb is fetched only after its cached instance was dropped, so these deletes hit the
        // new instance; history or draft rows from an earlier test would otherwise change what the
        // feed and the history screen list.
        RegionDb.getInstance().getDbManager().delete(TBHistoryBean.class);
        RegionDb.getInstance().getDbManager().delete(TBVideoDraft.class);
        // An empty UserBean leaves no one signed in until a test calls logIn.
        AppConfig.sUserBean = new UserBean();
        AppConfig.LIST_USER_ID.clear();
        // lastPosition is static on the adapter, so it outlives the screens of an earlier test; -1
        // puts it back to its start value.
        VideoListAdapter.lastPosition = -1;
        // The player then acts as if its Wi-Fi tip had already been shown, so it does not stop to
        // ask before playing.
        JCVideoPlayer.WIFI_TIP_DIALOG_SHOWED = true;
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : started) {
            // setup() left each screen resumed, so the lifecycle is walked back in order: pause,
            // then stop, then destroy.
            c.pause().stop().destroy();
        }
    }

    protected <T extends Activity> T start(Class<T> c, Intent intent) {
        // setup() drives create, start and resume, so the returned activity is already laid out
        // and visible; intent may be null, as feedFromHome passes.
        ActivityController<T> ctl = Robolectric.buildActivity(c, intent).setup();
        started.add(ctl);
        return ctl.get();
    }

    /**
     * Depth-first walk that appends each TextView's text, followed by '|', in child order. A group
     * holding TextViews "A" and "B" gives "A|B|". Buttons and EditTexts are TextViews, so their
     * text is included.
     */
    protected static String texts(View v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView) {
            b.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                b.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return b.toString();
    }

    protected static <F extends Fragment> F page(FragmentActivity a, Class<F> c, String catId) {
        // The search starts at the activity's support manager and goes down through the child
        // managers.
        return page(a.getSupportFragmentManager(), c, catId);
    }

    /** The page of that category with a view, among the manager's fragments and theirs (a tab keeps its pages). */
    @SuppressWarnings("unchecked")
    private static <F extends Fragment> F page(FragmentManager m, Class<F> c, String catId) {
        // A parent is checked before its children, so the first match in depth-first order wins.
        // The arguments are read only after the class test, so fragments of other classes need no
        // "position" argument. A page without a view yet does not count as found.
        for (Fragment f : m.getFragments()) {
            if (c.isInstance(f) && f.getView() != null && catId.equals(f.getArguments().getString("position"))) {
                return (F) f;
            }
            // Only added fragments are searched inside; a fragment that is not added is skipped
            // along with its children.
            F inner = f.isAdded() ? page(f.getChildFragmentManager(), c, catId) : null;
            if (inner != null) {
                return inner;
            }
        }
        // null means no page has been found yet, which the waitFor conditions read as "keep
        // waiting".
        return null;
    }

    protected static int items(ListView list) {
        // Counts only data rows: an adapter of 12 with one header and one footer gives 10.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** xUtils drops an @Event click that comes within 300 ms of the one before. */
    protected static void click(View v) throws InterruptedException {
        // Both the paused looper's clock and real time are moved 10 ms past the 300 ms window, so
        // the gap shows up whichever clock the click filter reads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(310));
        Thread.sleep(310);
        // performClick is false when the view has no click listener, so a view that cannot be
        // clicked fails the test here.
        assertTrue(v.performClick());
    }

    protected static Object field(Object o, String name) {
        try {
            // getDeclaredField sees only the object's own class, so a field inherited from a
            // superclass ends in an AssertionError.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the home tab and taps its first video, the way a user reaches the feed; returns the feed's intent. */
    protected Intent feedFromHome() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        // Category "0" is the first page of the home tab; waiting here covers the time before that
        // page has a view.
        waitFor(() -> page(main, VideoListFragment.class, "0") != null);
        StaggeredGridView grid = ((PullToRefreshStaggeredGridView) page(main, VideoListFragment.class, "0").getView()
                .findViewById(R.id.pull_grid_view)).getRefreshableView();
        // The grid must hold at least one item beyond its headers before the first real item can
        // be tapped.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > grid.getHeaderViewsCount());
        // The position just past the headers is the first video: with one header, position 1 is
        // tapped.
        grid.performItemClick(null, grid.getHeaderViewsCount(), 0);
        // Only the intent is returned; the caller builds the feed screen from it with start.
        return started(main, VideoClassificationActivity.class);
    }

    protected static View row(RecyclerView rows, int position, int id) {
        // Idling lets the list lay out first; findViewHolderForAdapterPosition gives null for a
        // row that is not laid out, and the call after it would then throw.
        idle();
        return rows.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    protected static void clickDialogButton(String label) {
        // Only the most recent dialog is searched, so a dialog opened later hides the one a test
        // meant.
        View button = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label);
        assertNotNull(label, button);
        button.performClick();
        idle();
    }

    protected static View find(View v, String label) {
        // contentEquals compares characters, so a styled or spanned text still matches a plain
        // label; the view itself is tested before its children.
        if (v instanceof TextView && label.contentEquals(((TextView) v).getText())) {
            return v;
        }
        // The instanceof test sits in the loop condition, so a view that is not a group runs no
        // passes and null is returned.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected static int fans(UserBean u) throws Exception {
        // The fan count is the size of the list in the one response that ok() returns, cast to
        // UserBeanGroup.
        return ((UserBeanGroup) call(r -> new VipOperPresenter(r).getUserFans(u.user_id, u.user_token, "1")).ok()).list.size();
    }

}
