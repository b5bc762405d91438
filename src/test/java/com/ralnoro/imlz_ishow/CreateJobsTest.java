/*
 * Runs the creating side of the app under Robolectric with native graphics: shooting and importing
 * from the filming overlay, picking a cover, publishing with a progress bar, drafts, theme
 * download, the theme editor, and one decoder seek. Tests copy seed files into the folders the app
 * reads, build each next screen from the intent the previous one started (next), and hand results
 * back with result, since a result is not passed on to the caller by itself. A Recorder registered
 * with EventManager logs every PostEvent so progress and download events can be checked
 * afterwards. setUp resets singletons and tables and signs in a new user; tearDown unregisters the
 * recorder and ends every screen.
 */
package com.ralnoro.imlz_ishow;

import static com.ralnoro.imlz_ishow.TestEnv.SEED_FILES;
import static com.ralnoro.imlz_ishow.TestEnv.call;
import static com.ralnoro.imlz_ishow.TestEnv.clearStatic;
import static com.ralnoro.imlz_ishow.TestEnv.clickAfterPause;
import static com.ralnoro.imlz_ishow.TestEnv.idle;
import static com.ralnoro.imlz_ishow.TestEnv.logIn;
import static com.ralnoro.imlz_ishow.TestEnv.started;
import static com.ralnoro.imlz_ishow.TestEnv.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.ralnoro.imlz_ishow.bean.*;
import com.ralnoro.imlz_ishow.config.AppConfig;
import com.ralnoro.imlz_ishow.db.RegionDb;
import com.ralnoro.imlz_ishow.db.tables.TBVideoDraft;
import com.ralnoro.imlz_ishow.presenter.ThemeOperPresenter;
import com.ralnoro.imlz_ishow.presenter.VideoOperPresenter;
import com.ralnoro.imlz_ishow.ui.activity.MainActivity;
import com.ralnoro.imlz_ishow.ui.activity.personal.*;
import com.ralnoro.imlz_ishow.ui.activity.theme.*;
import com.ralnoro.imlz_ishow.ui.activity.video.*;
import com.ralnoro.imlz_ishow.ui.utils.EventManager;
import com.ralnoro.imlz_ishow.ui.utils.FileUtils;
import com.ralnoro.imlz_ishow.ui.utils.UserSharedPreferences;
import com.yixia.camera.demo.ui.record.*;
import com.yixia.camera.demo.ui.record.views.VideoThumbImageView;
import com.yixia.camera.demo.ui.record.views.VideoViewTouch;
import com.yixia.videoeditor.adapter.UtilityAdapter;
import com.velvavan.mpmovie.MpVideoDecoder;
import com.velvavan.mpmovie.VideoFrame;
import com.yongchun.library.view.ImageSelectorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/** Issue 7: the creating jobs (shoot, cover, publish, drafts, themes), each from where a user reaches it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateJobsTest {
    /**
     * Every controller that start builds is kept here for tearDown.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    /**
     * The user signed in by setUp; tests that sign out or swap sUserBean put this one back.
     */
    private UserBean user;

    /** Notes each event ("what:object") and whether the bar shows once the screens had it. */
    public class Recorder {
        /**
         * Stays null until a test points it at the progress bar; after that every entry ends in "
         * shown" or " hidden".
         */
        View bar;
        final List<String> seen = new ArrayList<>();

        /**
         * A Message is logged as "arg2/arg1", anything else by its own string: a Message with arg2
         * = 5 and arg1 = 10 under what 101 is logged as "101:5/10".
         */
        public void onEventMainThread(PostEvent e) {
            Object o = e.object instanceof Message ? ((Message) e.object).arg2 + "/" + ((Message) e.object).arg1 : e.object;
            seen.add(e.what + ":" + o + (bar == null ? "" : bar.getVisibility() == View.VISIBLE ? " shown" : " hidden"));
        }
    }

    /**
     * A new recorder for each test instance, so seen starts empty in every test.
     */
    private final Recorder recorder = new Recorder();

    @Before
    public void setUp() throws Exception {
        TestEnv.startServer();
        clearStatic(UserSharedPreferences.class, "userSharedPreferences");
        clearStatic(RegionDb.class, "instance");
        RegionDb.getInstance().getDbManager().delete(TBVideoDraft.class);
        // KVObject rows hold the picker's saved images; clearing them lets the editor test count
        // exactly the two it picks.
        RegionDb.getInstance().getDbManager().delete(KVObject.class);
        user = logIn(TestEnv.newUser("13900000007", "小制"));
        EventManager.register(recorder);
        // The unzipped theme 1 folder is removed so the download test must fetch and unzip it
        // again.
        FileUtils.deleteFolderFile(AppConfig.THEME_TEP_DIR + "1", true);
    }

    @After
    public void tearDown() {
        // Unregistered before the screens are torn down, so events from that teardown are not
        // logged.
        EventManager.unregister(recorder);
        for (ActivityController<?> c : started) {
            c.pause().stop().destroy();
        }
    }

    private <T extends Activity> T start(Class<T> c, Intent intent) {
        ActivityController<T> ctl = Robolectric.buildActivity(c, intent).setup();
        started.add(ctl);
        return ctl.get();
    }

    private <T extends Activity> T next(Activity from, Class<T> c) {
        // The intent is the one from has already started for c, so from must have started that
        // screen before this is called.
        return start(c, started(from, c));
    }

    /** Hands the finished screen's result back to the one that started it. */
    private static void result(Activity caller, Activity callee) {
        // Needs the caller to have started the callee for a result; the callee's result code and
        // data are passed back to the caller as the reply to that start.
        shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivityForResult().intent,
                shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    /** Runs the main looper, with time passing, until cond holds. */
    private static void until(BooleanSupplier cond) throws InterruptedException {
        // A 30-second deadline. Each pass moves the looper 20 ms and sleeps 10 ms of real time, so
        // delayed posts come due and background threads get to run.
        long end = System.currentTimeMillis() + 30000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    private static void same(File a, File b) throws Exception {
        // The whole files are compared byte for byte, so any change to a copied draft file fails.
        assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(b.toPath()));
    }

    private static Intent intent(Class<?> c) {
        return new Intent(RuntimeEnvironment.getApplication(), c);
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static View popup(int id) {
        PopupWindow w = latestPopup();
        // The popup must still be showing; a dismissed popup fails here before its content is
        // searched.
        assertTrue(w.isShowing());
        return w.getContentView().findViewById(id);
    }

    /** A copy of the seed file at dir/name. */
    private static File copy(String seed, Object dir, String name) throws Exception {
        // dir is taken as an Object so both File and String folders work through toString. Parent
        // folders are made first, and an earlier copy is overwritten.
        File f = new File(dir.toString(), name);
        f.getParentFile().mkdirs();
        Files.copy(new File(SEED_FILES + seed).toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return f;
    }

    /** A copy of a seed file on shared storage, where the picker looks. */
    private static File onStorage(String seed, String name) throws Exception {
        return copy(seed, Environment.getExternalStorageDirectory(), name);
    }

    /** In the picker, ticks the files and confirms. */
    private static void pick(ImageSelectorActivity picker, File... files) throws InterruptedException {
        // The picker's items are absolute path strings; every position whose path equals one of
        // the files is ticked, and a file missing from the list is ticked nowhere, with no error.
        ListView list = picker.findViewById(R.id.stub_picker_list);
        for (int i = 0; i < list.getCount(); i++) {
            for (File file : files) {
                if (list.getItemAtPosition(i).equals(file.getAbsolutePath())) {
                    list.setItemChecked(i, true);
                }
            }
        }
        clickAfterPause(picker, R.id.stub_picker_done);
    }

    private static void tap(View v, float x, float y) {
        // A down and an up at the same point with no time between them make a tap, not a long
        // press or a drag.
        v.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        v.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
    }

    private static ThemeBean theme(String id) throws InterruptedException {
        // get() throws when no listed theme has the id, so a missing theme fails here.
        ThemeBeanGroup themes = call(r -> new ThemeOperPresenter(r).getThemes("1", "")).ok();
        return themes.list.stream().filter(t -> t.theme_id.equals(id)).findFirst().get();
    }

    private static boolean square(ImageView v) {
        // A missing drawable counts as not square, so waiting on square also waits for an image.
        return v.getDrawable() != null && v.getDrawable().getIntrinsicWidth() == v.getDrawable().getIntrinsicHeight();
    }

    private static Intent publishIntent(String path, String capture) {
        // An empty capture stands for a publish screen with no cover yet.
        return intent(VideoPublicActivity.class).putExtra("path", path).putExtra("capture", capture);
    }

    /** A video and its cover in the recorder's folder, as the recorder leaves them. */
    private static File[] recorded() throws Exception {
        // Both files share the base name "clip", as the draft checks later expect.
        return new File[]{copy("video.mp4", AppConfig.VIDEO_DIR, "clip.mp4"), copy("banner.png", AppConfig.VIDEO_DIR, "clip.jpg")};
    }

    /** A draft row with its two files, as saving a draft leaves them. */
    private static File[] draft(String name, String title, String userId) throws Exception {
        // The video and the cover share the draft's name; the row records their paths, a duration
        // of "1000" and the current time.
        File video = copy("video.mp4", AppConfig.VIDEO_DRAFT_DIR, name + ".mp4");
        File cover = copy("theme.png", AppConfig.VIDEO_DRAFT_DIR, name + ".jpg");
        TBVideoDraft d = new TBVideoDraft();
        d.setUser_id(userId);
        d.setVideofile(video.getPath());
        d.setCorverImage(cover.getPath());
        d.setVideoName(title);
        d.setDuration("1000");
        d.setModifytime(String.valueOf(System.currentTimeMillis()));
        RegionDb.getInstance().getDbManager().save(d);
        return new File[]{video, cover};
    }

    /** A MotionEvent with one pointer per x,y pair. */
    private static MotionEvent touch(int action, float... xy) {
        // Values are read in x,y pairs, so four values make two pointers with ids 0 and 1; an odd
        // last value is ignored.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long t = SystemClock.uptimeMillis();
        // Down time and event time are both now, so a gesture built from these events takes no
        // time. Meta state, buttons, device, edge flags, source and flags are 0, and both
        // precisions are 1.
        return MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private MainActivity mainOn(int tab) throws InterruptedException {
        MainActivity main = start(MainActivity.class, intent(MainActivity.class));
        // The tab is tapped after a pause and the looper is then run, so its page is shown before
        // the screen is returned.
        clickAfterPause(main, tab);
        idle();
        return main;
    }

    @Test
    public void shootOverlay_recordAndImportOpenPublishWithVideoAndCover_close() throws Exception {
        MainActivity main = mainOn(R.id.home_page);
        // The menu button on the home tab opens the filming overlay.
        clickAfterPause(main, R.id.menu);
        FilmingPageActivity filming = next(main, FilmingPageActivity.class);

        clickAfterPause(filming, R.id.lin_shot_icon);
        MediaRecorderActivity rec = next(filming, MediaRecorderActivity.class);
        // A tap on the hold button is all the recorder needs to record a clip and then finish on
        // its own.
        tap(rec.findViewById(R.id.stub_recorder_hold), 1, 1);
        until(rec::isFinishing);
        Intent pub = started(rec, VideoPublicActivity.class);
        // Both the recorded video and its cover must exist and be non-empty when the publish
        // screen is started.
        assertTrue(new File(pub.getStringExtra("path")).length() > 0);
        assertTrue(new File(pub.getStringExtra("capture")).length() > 0);

        // The clip goes into shared storage, because that is where the picker looks.
        File clip = onStorage("video.mp4", "Movies/holiday.mp4");
        clickAfterPause(filming, R.id.lin_upload_icon);
        ImageSelectorActivity picker = next(filming, ImageSelectorActivity.class);
        pick(picker, clip);
        // The picked path goes back to the filming overlay, which then starts the import screen
        // with it as "source".
        result(filming, picker);
        ImportVideoActivity imp = next(filming, ImportVideoActivity.class);
        assertEquals(clip.getAbsolutePath(), imp.getIntent().getStringExtra("source"));
        until(imp::isFinishing);
        VideoPublicActivity publish = next(imp, VideoPublicActivity.class);
        assertTrue(new File(publish.getIntent().getStringExtra("path")).length() > 0);
        assertTrue(new File(publish.getIntent().getStringExtra("capture")).length() > 0);

        // Close does not finish the overlay at once; it finishes only after the looper has run for
        // a while.
        clickAfterPause(filming, R.id.linearlayout_close);
        assertFalse(filming.isFinishing());
        until(filming::isFinishing);
    }

    @Test
    public void cover_frameFromVideoOrPickedImage_showsInPublishScreen() throws Exception {
        File[] v = recorded();
        VideoPublicActivity publish = start(VideoPublicActivity.class, publishIntent(v[0].getPath(), v[1].getPath()));
        ImageView cover = publish.findViewById(R.id.iv_cover);
        // The first cover is the recorder's image, the wide seed banner, so it is not square.
        until(() -> cover.getDrawable() != null);
        assertFalse(square(cover));
        clickAfterPause(publish, R.id.rl_cover);
        popup(R.id.first).performClick();
        VideoCoversActivity covers = next(publish, VideoCoversActivity.class);
        ViewGroup strip = covers.findViewById(R.id.video_thumbnails);
        // The strip's child 2 is the frame chosen; the result path names thumb_2, matching that
        // slot.
        VideoThumbImageView thumb = (VideoThumbImageView) strip.getChildAt(2);
        until(() -> thumb.getDrawable() != null);
        thumb.performClick();
        clickAfterPause(covers, R.id.ll_sure);
        // Confirming sets result code 1 and passes the frame's path back as "capture".
        assertEquals(1, shadowOf(covers).getResultCode());
        String frame = shadowOf(covers).getResultIntent().getStringExtra("capture");
        assertTrue(frame.endsWith("thumb_2.jpg"));
        result(publish, covers);
        // The frame from the video is square and wider than 100 px, unlike the banner shown
        // before.
        until(() -> square(cover) && cover.getDrawable().getIntrinsicWidth() > 100);

        File image = onStorage("icon.png", "Pictures/me.png");
        clickAfterPause(publish, R.id.rl_cover);
        popup(R.id.second).performClick();
        ImageSelectorActivity picker = next(publish, ImageSelectorActivity.class);
        pick(picker, image);
        result(publish, picker);
        // The picked seed icon is 64 px square, so a width of 64 tells it apart from the video
        // frame.
        until(() -> square(cover) && cover.getDrawable().getIntrinsicWidth() == 64);
    }

    @Test
    @Config(qualifiers = "de-rDE-w640dp")
    public void cover_onADeviceWritingDecimalCommas_framesAlongTheWholeStrip() throws Exception {
        File[] v = recorded();
        VideoPublicActivity publish = start(VideoPublicActivity.class, publishIntent(v[0].getPath(), v[1].getPath()));
        clickAfterPause(publish, R.id.rl_cover);
        popup(R.id.first).performClick();
        VideoCoversActivity covers = next(publish, VideoCoversActivity.class);
        ViewGroup strip = covers.findViewById(R.id.video_thumbnails);
        assertTrue(strip.getChildCount() > 2 + 6); // more thumbnails than one batch makes
        // Each of the first ten slots must get its frame, slots past the first batch included.
        for (int i = 1; i <= 10; i++) {
            VideoThumbImageView thumb = (VideoThumbImageView) strip.getChildAt(i);
            until(() -> thumb.getDrawable() != null);
        }
        until(() -> !covers.isThumbLoading()); // no frame of the 1 s video falls in the last slot; its batch ends and is not run again
    }

    @Test
    public void publish_needsCover_thenUploadsBehindHomeWithProgress_videoInUsersVideos() throws Exception {
        File[] v = recorded();
        MainActivity main = mainOn(R.id.home_page);
        EventManager.unregister(recorder);
        EventManager.register(recorder); // after the tabs, so it sees what they made of each event
        // Every event logged after this notes whether the bar was visible once the tabs had
        // handled it.
        recorder.bar = main.findViewById(R.id.pb_progress);
        VideoPublicActivity noCover = start(VideoPublicActivity.class, publishIntent(v[0].getPath(), ""));
        clickAfterPause(noCover, R.id.btn_public);
        // With an empty capture, publishing is refused with a toast and the screen stays open.
        assertEquals("视频封面不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(noCover.isFinishing());

        VideoPublicActivity publish = start(VideoPublicActivity.class, publishIntent(v[0].getPath(), v[1].getPath()));
        clickAfterPause(publish, R.id.btn_public);
        assertTrue(publish.isFinishing());
        Intent home = started(publish, MainActivity.class);
        // Home is started with FLAG_ACTIVITY_CLEAR_TOP, so the screens above the main one are
        // dropped when it comes back.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The success dialog shows up only after the upload has run in the background.
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("视频发布成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("视频发布成功", shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        // Entries starting with "11" are the progress events. substring(4) skips a three-digit
        // code and its colon, leaving the percent and the bar state: "111:40 shown" passes, and
        // "111:100 shown" would fail, since at 100 the bar must be hidden.
        List<String> bars = recorder.seen.stream().filter(e -> e.startsWith("11")).collect(Collectors.toList());
        for (String e : bars) {
            String[] p = e.substring(4).split(" ");
            assertEquals(e, Integer.parseInt(p[0]) < 100, p[1].equals("shown"));
        }
        assertEquals("111:100 hidden", bars.get(bars.size() - 1));

        ZanVideoBeanGroup mine = call(r -> new VideoOperPresenter(r).getUserVideos(user.user_token, user.user_id, "1")).ok();
        assertEquals(1, mine.list.size());
        // No words were typed, so the video's name falls back to the app's name; its time is the
        // recorded "1000".
        assertEquals(main.getString(R.string.app_name), mine.list.get(0).video_name);
        assertEquals("1000", mine.list.get(0).video_time);
    }

    @Test
    public void saveDraft_copiesIntoDraftsAndCountsOnMineTab_savingTheDraftAgainKeepsItsFiles() throws Exception {
        File[] v = recorded();
        MainActivity main = mainOn(R.id.home_mine);
        // No draft exists yet, so the Mine tab counts 0.
        assertEquals("0", text(main, R.id.tv_drafts_count));
        VideoPublicActivity publish = start(VideoPublicActivity.class, publishIntent(v[0].getPath(), v[1].getPath()));
        ((EditText) publish.findViewById(R.id.et_public_words)).setText("第一稿");
        assertEquals("存草稿", text(publish, R.id.headerRight_tv));
        clickAfterPause(publish, R.id.headerRight);
        assertEquals("视频保存成功", ShadowToast.getTextOfLatestToast());
        // The draft files keep the recorded names, so the recorder's folder and the draft folder
        // each hold a clip.mp4 and a clip.jpg.
        File video = new File(AppConfig.VIDEO_DRAFT_DIR, "clip.mp4");
        File cover = new File(AppConfig.VIDEO_DRAFT_DIR, "clip.jpg");
        same(v[0], video);
        same(v[1], cover);
        assertEquals("1", text(main, R.id.tv_drafts_count));

        // Opened again from the drafts box, as DraftsPageActivity passes it.
        VideoPublicActivity again = start(VideoPublicActivity.class, publishIntent(video.getPath(), cover.getPath()));
        ((EditText) again.findViewById(R.id.et_public_words)).setText("第二稿");
        clickAfterPause(again, R.id.headerRight);
        assertEquals("视频保存成功", ShadowToast.getTextOfLatestToast());
        // Saving a draft onto its own files leaves their bytes unchanged.
        same(v[0], video);
        same(v[1], cover);
        List<TBVideoDraft> rows = RegionDb.getInstance().getDbManager().selector(TBVideoDraft.class)
                .where("user_id", "=", user.user_id).findAll();
        // The same files update the one existing row, which now has the new title, so the count
        // stays at 1.
        assertEquals(1, rows.size());
        assertEquals("第二稿", rows.get(0).getVideoName());
        assertEquals(cover.getPath(), rows.get(0).getCorverImage());
        assertEquals("1", text(main, R.id.tv_drafts_count));
    }

    @Test
    public void drafts_ownWithFilesListed_previewOpenAndDeleteInEditMode() throws Exception {
        File[] a = draft("a", "甲稿", user.user_id);
        draft("b", "乙稿", user.user_id);
        draft("c", "别人的", "999");
        // Draft d keeps its row but loses its video file, which the list screen must notice.
        assertTrue(draft("d", "丢了", user.user_id)[0].delete());
        TestEnv.logOut();
        MainActivity main = mainOn(R.id.home_mine);
        // While signed out, the Mine tab counts no drafts.
        assertEquals("0", text(main, R.id.tv_drafts_count));
        TestEnv.logInOnScreen("13900000007");
        // Signed in again, the tab counts this user's three rows, d included, since its file has
        // not been checked yet.
        assertEquals("3", text(main, R.id.tv_drafts_count));
        clickAfterPause(main, R.id.ll_drafts_box);
        DraftsPageActivity drafts = next(main, DraftsPageActivity.class);
        RecyclerView list = drafts.findViewById(R.id.draftspage_recyclerview);
        idle();
        assertEquals(2, list.getAdapter().getItemCount());
        // Opening the list drops d, and the Mine tab's count follows at once.
        assertEquals("2", text(main, R.id.tv_drafts_count)); // the draft without its video is gone
        View row = list.getChildAt(0);
        assertEquals("甲稿", ((TextView) row.findViewById(R.id.drafts_name)).getText().toString());

        // Giving the draft's file a 1000 ms duration lets the shadow media player prepare and play
        // it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(a[0].getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        row.findViewById(R.id.drafts_video_cover).performClick();
        // The play controller hides once the preview is playing.
        until(() -> popup(R.id.play_controller).getVisibility() == View.GONE);
        // Tapping the popup's content closes it.
        popup(R.id.ll_content).performClick();
        assertFalse(latestPopup().isShowing());
        row.findViewById(R.id.drafts_video_cover).performClick();
        until(() -> popup(R.id.play_controller).getVisibility() == View.GONE);
        VideoViewTouch preview = (VideoViewTouch) popup(R.id.preview);
        latestPopup().dismiss(); // as Back or a tap outside does: the video stops with the popup
        assertFalse(preview.isPlaying());

        row.findViewById(R.id.drafts_relativelayout).performClick();
        Intent open = started(drafts, VideoPublicActivity.class);
        assertEquals(a[0].getPath(), open.getStringExtra("path"));
        assertEquals(a[1].getPath(), open.getStringExtra("capture"));

        // The header button switches to edit mode, which shows a delete button on each row.
        clickAfterPause(drafts, R.id.headerRight);
        idle();
        View delete = list.getChildAt(0).findViewById(R.id.linearlayout_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_cancel_ok).performClick();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // Deleting removes both files and the row; b is left in the list, the table and the tab's
        // count.
        assertFalse(a[0].exists() || a[1].exists());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, RegionDb.getInstance().getDbManager().selector(TBVideoDraft.class)
                .where("user_id", "=", user.user_id).count());
        assertEquals("1", text(main, R.id.tv_drafts_count));
    }

    @Test
    public void themeDetail_infoAndPreview_makeLogsInThenDownloadsUnzipsAndOpensEditor() throws Exception {
        ThemeBean listed = theme("1");
        // The preview video's URL gets a 1000 ms duration so the detail screen's player can
        // prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TestEnv.server.getBaseUrl() + "seed/video.mp4"),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        String base = AppConfig.BASE_URL;
        try (ServerSocket silent = new ServerSocket(0)) { // a server that has not answered the theme info yet
            // Port 0 lets the system pick a free port; the socket takes connections but never
            // answers, so the info request keeps hanging until the socket is closed.
            AppConfig.BASE_URL = "http://127.0.0.1:" + silent.getLocalPort() + "/";
            ThemeDetailActivity early = start(ThemeDetailActivity.class, intent(ThemeDetailActivity.class).putExtra("position", "1").putExtra("THEME_INFO_DATA", listed));
            clickAfterPause(early, R.id.ll_make_video);
            idle();
            // Before the theme info arrives, the make button starts nothing.
            assertNull(shadowOf(early).peekNextStartedActivity());
        } finally {
            AppConfig.BASE_URL = base;
        }
        AppConfig.sUserBean = new UserBean();
        // With user_id "0", the make button sends the user to the login screen instead of
        // downloading.
        AppConfig.sUserBean.user_id = "0";
        ThemeDetailActivity detail = start(ThemeDetailActivity.class, intent(ThemeDetailActivity.class).putExtra("position", "1").putExtra("THEME_INFO_DATA", listed));
        until(() -> text(detail, R.id.theme_info).equals("两张笑脸一起拜年"));
        assertEquals("官方", text(detail, R.id.tv_username));
        until(() -> detail.findViewById(R.id.video_loading).getVisibility() == View.GONE);
        assertEquals(View.GONE, detail.findViewById(R.id.play_controller).getVisibility());

        clickAfterPause(detail, R.id.ll_make_video);
        next(detail, LoginPopPagerActivity.class);
        // The user is signed in by putting their bean back, so the next tap downloads.
        AppConfig.sUserBean = user;
        clickAfterPause(detail, R.id.ll_make_video);
        until(() -> shadowOf(detail).peekNextStartedActivity() != null);
        ThemeBean made = (ThemeBean) started(detail, ThemeEditActivity.class).getSerializableExtra("VIDEO_THEME_OBJECT");
        // The package is unzipped into THEME_TEP_DIR plus the theme id and a slash, and the zip is
        // removed afterwards.
        assertEquals(AppConfig.THEME_TEP_DIR + "1/", made.theme_local_path);
        for (String f : new String[]{"face0/icon.png", "face1/facemask.png", "maskblue.png", "video.mp4"}) {
            assertTrue(f, new File(made.theme_local_path + f).isFile());
        }
        assertFalse(new File(AppConfig.THEME_TEP_DIR + "1.zip").exists());
        // The download's last event carries the full size on both sides, e.g. "101:2048/2048" for
        // a 2048-byte package.
        long size = new URL(listed.theme_download_url).openConnection().getContentLengthLong();
        assertTrue(recorder.seen.contains("101:" + size + "/" + size));
        // The button text goes back to "制作" once the editor has been started.
        assertEquals("制作", text(detail, R.id.make_percent_tv));
    }

    /** The theme editor for theme 1, its package unzipped as the detail screen leaves it. */
    private ThemeEditActivity themeEdit() throws Exception {
        // The same package the detail screen downloads is fetched into a temp file and unzipped
        // into the same folder, so the editor finds the files it expects.
        File zip = File.createTempFile("theme", ".zip");
        try (InputStream in = new URL(TestEnv.server.getBaseUrl() + "theme/1.zip").openStream()) {
            Files.copy(in, zip.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        assertTrue(FileUtils.UnZipFolder(zip.getPath(), AppConfig.THEME_TEP_DIR + "1/"));
        ThemeBean theme = theme("1");
        theme.theme_local_path = AppConfig.THEME_TEP_DIR + "1/";
        return start(ThemeEditActivity.class, intent(ThemeEditActivity.class).putExtra("VIDEO_THEME_OBJECT", theme));
    }

    @Test
    public void themeEdit_facePhotosFromPickerAndCamera_placedByGestures_makeVideoThenPlayerThenPublish() throws Exception {
        ThemeEditActivity edit = themeEdit();
        AdapterView<?> faces = edit.findViewById(R.id.horizontalListView);
        assertEquals(2, faces.getAdapter().getCount());
        ViewGroup boxes = edit.findViewById(R.id.ll_photo_mask_views);
        ImageView[] photo = new ImageView[2];
        for (int i = 0; i < 2; i++) {
            // Each mask box holds the face photo as child 0 of its child 1.
            photo[i] = (ImageView) ((ViewGroup) ((ViewGroup) boxes.getChildAt(i)).getChildAt(1)).getChildAt(0);
        }
        ViewGroup strip = edit.findViewById(R.id.ll_video_image_box);

        File me = onStorage("topic.png", "Pictures/me.png");
        File wide = onStorage("banner.png", "Pictures/wide.png");
        // A tap on an empty face opens the popup, whose second item opens the picker.
        tap(photo[0], 50, 50);
        popup(R.id.second).performClick();
        ImageSelectorActivity picker = next(edit, ImageSelectorActivity.class);
        // Both picked images go into the strip; the first one is placed in face 0.
        pick(picker, me, wide);
        result(edit, picker);
        idle();
        assertEquals(2, strip.getChildCount());
        // Strip boxes are 64 dp; at a density of 2 that is 128 px.
        int box = Math.round(64 * edit.getResources().getDisplayMetrics().density);
        for (int i = 0; i < 2; i++) {
            assertEquals(box, strip.getChildAt(i).getWidth());
            assertEquals(box, strip.getChildAt(i).getHeight());
        }
        assertNotNull(photo[0].getDrawable());
        tap(photo[0], 50, 50);
        popup(R.id.first).performClick();
        // The second item opens another screen whose result adds a third image to the strip.
        result(edit, next(edit, ImageSelectorActivity.class));
        assertEquals(3, strip.getChildCount());
        // A long press shows the delete mark, and tapping it removes the image from the strip.
        strip.getChildAt(2).findViewById(R.id.rl_theme_image_box).performLongClick();
        View delete = strip.getChildAt(2).findViewById(R.id.iv_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        assertEquals(2, strip.getChildCount());
        // The saved picks keep only the two picker paths, not the removed third image.
        List<String> kept = RegionDb.getInstance().getDbManager().findAll(KVObject.class).stream().map(kv -> kv.value).collect(Collectors.toList());
        assertEquals(2, kept.size());
        assertTrue(kept.contains(me.getAbsolutePath()) && kept.contains(wide.getAbsolutePath()));

        float[] before = new float[9];
        float[] after = new float[9];
        photo[0].getImageMatrix().getValues(before);
        // The pointer index goes into the upper bits of the action, marking the second pointer
        // going down and up.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // Moving the first finger from (100,100) to (130,120) drags by (30,20). The second finger
        // starts 100 px away at x 230; the fingers then move to 110 and 250, 140 px apart, about x
        // 180.
        for (MotionEvent e : new MotionEvent[]{touch(MotionEvent.ACTION_DOWN, 100, 100), touch(MotionEvent.ACTION_MOVE, 130, 120),
                touch(MotionEvent.ACTION_POINTER_DOWN | second, 130, 120, 230, 120), touch(MotionEvent.ACTION_MOVE, 110, 120, 250, 120),
                touch(MotionEvent.ACTION_POINTER_UP | second, 110, 120, 250, 120), touch(MotionEvent.ACTION_UP, 110, 120)}) {
            photo[0].dispatchTouchEvent(e); // drag by (30, 20), then pinch from 100 to 140 px apart about x 180
        }
        photo[0].getImageMatrix().getValues(after);
        // The scale grows by 140 / 100 = 1.4. The x offset is first moved by 30 and then scaled
        // about 180: an offset of 0 becomes 1.4 × (0 + 30 − 180) + 180 = −30.
        assertEquals(1.4f * before[0], after[0], 0.01f);
        assertEquals(1.4f * (before[2] + 30 - 180) + 180, after[2], 0.5f);
        // Dragging and pinching must not open the popup the way a tap does.
        assertFalse(latestPopup().isShowing());

        idle();
        View slot = faces.getChildAt(1); // the second face, tapped where a finger lands on the screen
        int[] at = new int[2];
        slot.getLocationInWindow(at);
        // The tap goes through the window's decor view at the slot's centre, so it is routed as a
        // finger on the screen would be.
        tap(edit.getWindow().getDecorView(), at[0] + slot.getWidth() / 2f, at[1] + slot.getHeight() / 2f);
        idle();
        // Choosing the second face hides the first face's box and shows the second photo.
        assertEquals(View.GONE, boxes.getChildAt(0).getVisibility());
        assertTrue(photo[1].isShown());
        // Tapping a strip image puts it into the face now shown.
        strip.getChildAt(0).findViewById(R.id.rl_theme_image_box).performClick();
        assertNotNull(photo[1].getDrawable());

        clickAfterPause(edit, R.id.headerRight);
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog stays up while the video is made and is closed once the player
        // screen starts.
        assertTrue(progress.isShowing());
        until(() -> shadowOf(edit).peekNextStartedActivity() != null);
        assertFalse(progress.isShowing());
        for (int i = 0; i < 2; i++) {
            // Each face is saved as face<i>.jpg under the theme's id.
            assertTrue(new File(AppConfig.THEME_EDIT_FACE_DIR + "1/face" + i + ".jpg").length() > 0);
        }
        VideoPlayerActivity player = next(edit, VideoPlayerActivity.class);
        String video = player.getIntent().getStringExtra("path");
        // The made video's info reports a duration starting "1.", about one second long.
        assertTrue(UtilityAdapter.FFmpegVideoGetInfo(video).contains("\"duration\":\"1."));
        clickAfterPause(player, R.id.stub_player_next);
        Intent publish = started(player, VideoPublicActivity.class);
        assertEquals(video, publish.getStringExtra("path"));
        // Coming from the player, the publish screen gets no cover and carries theme 1.
        assertEquals("", publish.getStringExtra("capture"));
        assertEquals("1", ((ThemeBean) publish.getSerializableExtra("VIDEO_THEME_OBJECT")).theme_id);
    }

    @Test
    public void themeEdit_leftWhileFacesAreMadeOrGoingOnAfterTheVideoIsDone_laterRunsStillMakeTheVideo() throws Exception {
        // A saved pick in the history table gives the editor a picture without going through the
        // picker.
        KVObject history = new KVObject();
        history.key = "SAVEEDHISTORYIMAGES";
        history.value = onStorage("topic.png", "Pictures/me.png").getAbsolutePath();
        RegionDb.getInstance().getDbManager().save(history);
        ThemeEditActivity edit = themeEdit();
        // The controller built last is the editor's, kept to pause and resume it.
        ActivityController<?> screen = started.get(started.size() - 1);
        until(() -> ((ImageView) edit.findViewById(R.id.iv_theme)).getDrawable() != null);
        AdapterView<?> faces = edit.findViewById(R.id.horizontalListView);
        faces.performItemClick(faces.getChildAt(1), 1, 1); // shows the second face too, so both faces have a capture
        ViewGroup boxes = edit.findViewById(R.id.ll_photo_mask_views);
        // Waiting for the second box to be laid out makes sure both faces have a size to capture.
        until(() -> boxes.getChildAt(1).getWidth() > 0);
        File[] made = {new File(AppConfig.THEME_EDIT_FACE_DIR + "1/face0.jpg"), new File(AppConfig.THEME_EDIT_FACE_DIR + "1/face1.jpg")};
        ShadowLooper main = shadowOf(Looper.getMainLooper());

        // The screen is left before the first face is made, then once the second one is made.
        clickAfterPause(edit, R.id.headerRight);
        // Pausing right after the tap leaves the screen before the first face is written.
        screen.pause();
        idle();
        screen.resume();
        clickAfterPause(edit, R.id.headerRight);
        // Main-looper tasks are run one by one, so the pause below comes right after the second
        // face is written.
        while (!made[1].exists()) {
            main.runOneTask();
        }
        screen.pause();
        screen.resume();
        for (File f : made) {
            // Passes whether the face was deleted or never made.
            assertTrue(f.delete() || !f.exists());
        }
        clickAfterPause(edit, R.id.headerRight);
        until(() -> shadowOf(edit).peekNextStartedActivity() != null);
        File video = new File(started(edit, VideoPlayerActivity.class).getStringExtra("path"));
        for (File f : made) {
            // A later run writes both faces again before starting the player.
            assertTrue(f.getPath(), f.exists());
        }
        screen.pause();
        screen.resume();

        // Back on the progress asks whether to give up; the video gets done meanwhile, then the user goes on.
        assertTrue(video.delete());
        clickAfterPause(edit, R.id.headerRight);
        Dialog progress = ShadowDialog.getLatestDialog();
        // Back on the progress dialog opens a separate dialog asking whether to give up.
        progress.onBackPressed();
        idle();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertNotSame(progress, ask);
        // The video is done once its info can be read and no child ffmpeg process is left.
        until(() -> UtilityAdapter.FFmpegVideoGetInfo(video.getPath()) != null
                && ProcessHandle.current().children().noneMatch(p -> p.info().command().orElse("").endsWith("ffmpeg")));
        for (long end = System.currentTimeMillis() + 500; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle(); // the engine's answer that the video is done
        }
        // While the question is open, the finished video does not start the player.
        assertNull(shadowOf(edit).peekNextStartedActivity());
        // Choosing "no" goes on, and the player is started right away.
        ask.findViewById(R.id.ok_cancel_no).performClick();
        started(edit, VideoPlayerActivity.class);
        screen.pause();
        screen.resume();
        clickAfterPause(edit, R.id.headerRight);
        // After pause and resume, the progress dialog shows again for the next run.
        assertTrue(progress.isShowing());
        until(() -> shadowOf(edit).peekNextStartedActivity() != null);
        started(edit, VideoPlayerActivity.class);
    }

    /** Issue 27 find 23: a seek while the theme video's last (end-of-stream) frame waits returns instead of spinning. */
    @Test
    public void themeVideoDecoder_seekAtTheLastFrame_returns() throws Exception {
        // A 64 × 64 AVC track of 1,000,000 µs (1 s); 64 bytes of samples at 16 bytes each make 4
        // samples.
        MediaFormat f = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 64, 64);
        f.setLong(MediaFormat.KEY_DURATION, 1000000);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("/clip.mp4"), f, new byte[4 * 16]); // 4 samples
        // The shadow decoder copies each 16-byte input buffer to its output.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(16, 16, (in, out) -> out.put(in)));
        MpVideoDecoder d = new MpVideoDecoder();
        // setDataSource returning 0 means the track was found.
        assertEquals(0, d.setDataSource("/clip.mp4"));
        d.prepare(new SurfaceTexture(0));
        d.play();
        VideoFrame v;
        while ((v = d.getVideoFrame()) == null || v.mFrameNo < 3) { // frames 0-3 follow the skipped first; 3 is the last
            if (v != null) {
                // Each frame is released before the next read, so the decoder can hand out more
                // frames.
                d.releaseVideoFrame();
            }
            Thread.sleep(1);
        }
        // The seek runs on its own thread with a three-second join, so a seek that spins fails the
        // assertion instead of hanging the test.
        Thread seek = new Thread(() -> d.seekTo(0));
        seek.start();
        seek.join(3000);
        assertFalse(seek.isAlive());
        d.stop();
    }
}
