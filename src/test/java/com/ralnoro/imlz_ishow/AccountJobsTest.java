/*
 * Robolectric tests that walk each account task through the screens a user would pass: sign-in
 * overlay, phone login, registration, password reset, settings, feedback and profile editing. They
 * check toasts, finished screens, and what the server and preferences hold afterwards. Each next
 * screen is built from the intent the previous one started, and clicks go through a throttle
 * shared across tests. The logged-in user lives in static state (AppConfig.sUserBean,
 * AppConfig.USER_ID and the preferences singleton), so setUp must reset it before every test.
 */
package com.ralnoro.imlz_ishow;

import static com.ralnoro.imlz_ishow.TestEnv.call;
import static com.ralnoro.imlz_ishow.TestEnv.clearStatic;
import static com.ralnoro.imlz_ishow.TestEnv.idle;
import static com.ralnoro.imlz_ishow.TestEnv.logIn;
import static com.ralnoro.imlz_ishow.TestEnv.logOut;
import static com.ralnoro.imlz_ishow.TestEnv.newUser;
import static com.ralnoro.imlz_ishow.TestEnv.prefs;
import static com.ralnoro.imlz_ishow.TestEnv.started;
import static com.ralnoro.imlz_ishow.TestEnv.text;
import static com.ralnoro.imlz_ishow.TestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;

import com.ralnoro.imlz_ishow.bean.UserBean;
import com.ralnoro.imlz_ishow.bean.ZanVideoBean;
import com.ralnoro.imlz_ishow.config.AppConfig;
import com.ralnoro.imlz_ishow.db.RegionDb;
import com.ralnoro.imlz_ishow.db.tables.TBVideoDraft;
import com.ralnoro.imlz_ishow.presenter.VideoOperPresenter;
import com.ralnoro.imlz_ishow.presenter.VipOperPresenter;
import com.ralnoro.imlz_ishow.ui.activity.MainActivity;
import com.ralnoro.imlz_ishow.ui.activity.personal.AmendmentsPageActivity;
import com.ralnoro.imlz_ishow.ui.activity.personal.AmendmentsSuccessPageActivity;
import com.ralnoro.imlz_ishow.ui.activity.personal.ForgetpasswordPageActivity;
import com.ralnoro.imlz_ishow.ui.activity.personal.LoginPageActivity;
import com.ralnoro.imlz_ishow.ui.activity.personal.LoginPopPagerActivity;
import com.ralnoro.imlz_ishow.ui.activity.personal.PersonSetupPageActivity;
import com.ralnoro.imlz_ishow.ui.activity.personal.PersonalPageActivity;
import com.ralnoro.imlz_ishow.ui.activity.personal.RegisterPageActivity;
import com.ralnoro.imlz_ishow.ui.activity.personal.SetupPageActivity;
import com.ralnoro.imlz_ishow.ui.activity.personal.VideoClassificationActivity;
import com.ralnoro.imlz_ishow.ui.utils.UserSharedPreferences;
import com.yongchun.library.view.ImageSelectorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

/** The account jobs, each from its screen as a user reaches it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Time of the last click. It is static, so the 310 ms gap also holds from the last click of
     * one test to the first click of the next.
     */
    private static long lastClick;

    @Before
    public void setUp() throws Exception {
        // The server starts first, then the user state is cleared. The preferences singleton is
        // dropped so it is built again, the session is logged out, and no user is picked for the
        // profile screens.
        TestEnv.startServer();
        clearStatic(UserSharedPreferences.class, "userSharedPreferences");
        logOut();
        AppConfig.USER_ID = null;
    }

    private static <T extends Activity> T start(Class<T> cls) {
        // setup() carries the activity through create, start, resume and visible, so its views are
        // ready for findViewById.
        return Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls)).setup().get();
    }

    /** Starts the screen from asked for, as Android would, and checks it is cls. */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        return Robolectric.buildActivity(cls, started(from, cls)).setup().get();
    }

    /** Clicks like a user: xUtils drops a click that comes within 300 ms of the one before. */
    private static void click(View v) throws InterruptedException {
        // Sleeps only for what is left of the gap. With the last click at 1000 ms and now at 1100
        // ms it sleeps 210 ms; a click older than 310 ms sleeps 0.
        Thread.sleep(Math.max(0, lastClick + 310 - System.currentTimeMillis()));
        lastClick = System.currentTimeMillis();
        v.performClick();
        idle();
    }

    private static void click(Activity a, int id) throws InterruptedException {
        click(a.findViewById(id));
    }

    private static void clickInDialog(int id) throws InterruptedException {
        // Targets whichever dialog was shown last, which is the one the preceding click opened.
        click(ShadowDialog.getLatestDialog().findViewById(id));
    }

    /**
     * Sets the text directly, with no key events, so the screen reads it only when its button is
     * clicked.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void waitToast(String text) throws InterruptedException {
        // Polls until the latest toast has exactly this text, so an earlier toast with other text
        // can't satisfy it.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the toast that the code was sent, which doesn't show it, and returns the code texted to mobile. */
    private static String sentCode(String mobile) throws InterruptedException {
        // The toast marks that the request has come back, so the code is read from the server only
        // after it has been recorded.
        waitToast("验证码已发送");
        return TestEnv.server.sentCode(mobile);
    }

    /** The home screen on its Mine tab. */
    private static MainActivity mineTab() throws InterruptedException {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.home_mine);
        return main;
    }

    @Test
    public void loginOverlay_closeAndQqAndWeiboSignIn() throws Exception {
        // Closing the overlay finishes it with RESULT_OK. Each social button then logs in a
        // separate user, and the id and token land both in AppConfig.sUserBean and in the
        // preferences. A token of "0" marks logged out, as the logout test shows, so a real login
        // must give something else.
        LoginPopPagerActivity pop = start(LoginPopPagerActivity.class);
        click(pop, R.id.pop_close_iv);
        assertTrue(pop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pop).getResultCode());

        LoginPopPagerActivity qq = start(LoginPopPagerActivity.class);
        click(qq, R.id.qq_login_pop);
        waitFor(qq::isFinishing);
        assertEquals("QQ_user", AppConfig.sUserBean.user_nick_name);
        String qqId = AppConfig.sUserBean.user_id;
        assertEquals(qqId, prefs().getUserId());
        assertEquals(prefs().getUserToekn(), AppConfig.sUserBean.user_token);
        assertNotEquals("0", AppConfig.sUserBean.user_token);

        LoginPopPagerActivity weibo = start(LoginPopPagerActivity.class);
        click(weibo, R.id.weibo_login_pop);
        waitFor(weibo::isFinishing);
        assertEquals("SinaWeibo_user", AppConfig.sUserBean.user_nick_name);
        // The second service yields a different user id than the first.
        assertNotEquals(qqId, AppConfig.sUserBean.user_id);
        assertEquals(AppConfig.sUserBean.user_id, prefs().getUserId());
    }

    @Test
    public void phoneLoginFromOverlay_closesBothAndMineTabShowsUser() throws Exception {
        newUser("13800000001", "小明");
        MainActivity main = mineTab();
        click(main, R.id.mine_login_linearlayout);
        LoginPopPagerActivity pop = next(main, LoginPopPagerActivity.class);
        click(pop, R.id.pop_login_box);
        LoginPageActivity login = next(pop, LoginPageActivity.class);

        click(login, R.id.login_box);
        // Empty fields are refused before any request, so the toast is already there and no
        // waiting is needed.
        assertEquals("请填写完整的登录信息！", ShadowToast.getTextOfLatestToast());
        type(login, R.id.edittext_login_moblie, "13800000001");
        type(login, R.id.edittext_login_password, "bad");
        click(login, R.id.login_box);
        waitToast("请输入正确的手机号或密码~");
        // After the wrong password, the stored user id stays at the logged-out value "0".
        assertEquals("0", prefs().getUserId());

        type(login, R.id.edittext_login_password, "pw13800000001");
        click(login, R.id.login_box);
        waitFor(login::isFinishing);
        // The login page finishes with result 106, and the already open Mine tab shows the new
        // name without being reopened.
        assertEquals(106, shadowOf(login).getResultCode());
        assertEquals("小明", text(main, R.id.tv_username));
        assertEquals(AppConfig.sUserBean.user_id, prefs().getUserId());
        assertEquals(prefs().getUserToekn(), AppConfig.sUserBean.user_token);
        assertNotEquals("0", prefs().getUserToekn());
        // Robolectric doesn't pass results between the activities it builds. The 106 is therefore
        // handed to the overlay along with the intent it started for result, and the overlay then
        // finishes too.
        shadowOf(pop).receiveResult(shadowOf(pop).getNextStartedActivityForResult().intent, 106, null);
        assertTrue(pop.isFinishing());
    }

    @Test
    public void registerFromOverlay_codeAgreementAndFields() throws Exception {
        LoginPopPagerActivity pop = start(LoginPopPagerActivity.class);
        click(pop, R.id.pop_reg_tv);
        RegisterPageActivity reg = next(pop, RegisterPageActivity.class);
        type(reg, R.id.edittext_reg_moblie, "13800000002");
        click(reg, R.id.getcode_reg_box);
        String code = sentCode("13800000002");
        // Once the code is sent, the button shows its countdown text and takes no clicks.
        waitFor(() -> text(reg, R.id.getcode_reg_tv).startsWith("重新获取"));
        assertFalse(reg.findViewById(R.id.getcode_reg_box).isClickable());

        type(reg, R.id.edittext_reg_nickname, "小红");
        type(reg, R.id.edittext_reg_password, "secret");
        type(reg, R.id.edittext_reg_code, code);
        // The agreement box starts checked, so this click unchecks it and registration is refused.
        // The next click checks it again.
        click(reg, R.id.i_agree);
        click(reg, R.id.reg_box);
        assertEquals("请同意用户协议", ShadowToast.getTextOfLatestToast());
        click(reg, R.id.i_agree);
        // Types a code sure to differ from the sent one: if the sent code is 000000 it types
        // 111111, otherwise 000000.
        type(reg, R.id.edittext_reg_code, code.equals("000000") ? "111111" : "000000");
        click(reg, R.id.reg_box);
        waitToast("验证码输入错误");

        type(reg, R.id.edittext_reg_code, code);
        click(reg, R.id.reg_box);
        waitToast("恭喜您，注册成功");
        assertTrue(reg.isFinishing());
        // The new account is checked by logging in through the presenter, away from the screens.
        UserBean u = call(r -> new VipOperPresenter(r).login("13800000002", "secret")).ok();
        assertEquals("小红", u.user_nick_name);
    }

    @Test
    public void resetPasswordFromLoginPage_thenLoginWithNewPassword() throws Exception {
        newUser("13800000003", "小刚");
        LoginPageActivity login = start(LoginPageActivity.class);
        // The reset page is opened from the login page. The login page stays open underneath and
        // is used again once the reset page finishes.
        click(login, R.id.forget_password_tv);
        ForgetpasswordPageActivity forget = next(login, ForgetpasswordPageActivity.class);
        type(forget, R.id.edittext_forget_moblie, "13800000003");
        click(forget, R.id.getcode_box);
        type(forget, R.id.edittext_forget_code, sentCode("13800000003"));
        type(forget, R.id.edittext_forget_password, "newpass");
        click(forget, R.id.login_box);
        waitToast("密码修改成功");
        assertTrue(forget.isFinishing());

        type(login, R.id.edittext_login_moblie, "13800000003");
        type(login, R.id.edittext_login_password, "newpass");
        click(login, R.id.login_box);
        waitFor(login::isFinishing);
        assertEquals("小刚", AppConfig.sUserBean.user_nick_name);
    }

    @Test
    public void settings_cacheSizeAndClearing_versionAndUpdateCheck() throws Exception {
        // Setup: a 3 MB file in the video cache, plus one draft for this user and one for another
        // user. The draft table is emptied first so the counts below see only these two rows.
        UserBean me = logIn(newUser("13800000004", "设置"));
        File cached = new File(AppConfig.PARENT_DIR, "video/a.mp4");
        cached.getParentFile().mkdirs();
        // 3 << 20 is 3,145,728 bytes, which the settings page shows as 3.00MB.
        Files.write(cached.toPath(), new byte[3 << 20]);
        TBVideoDraft mine = new TBVideoDraft();
        mine.setUser_id(me.user_id);
        TBVideoDraft others = new TBVideoDraft();
        others.setUser_id("other");
        RegionDb.getInstance().getDbManager().delete(TBVideoDraft.class);
        RegionDb.getInstance().getDbManager().save(mine);
        RegionDb.getInstance().getDbManager().save(others);

        SetupPageActivity setup = start(SetupPageActivity.class);
        waitFor(() -> text(setup, R.id.cache_size).equals("3.00MB"));
        assertEquals("当前版本：V1.0", text(setup, R.id.tv_versionname));
        // The update check leaves the settings page open.
        click(setup, R.id.stuep_version_box);
        assertFalse(setup.isFinishing());

        click(setup, R.id.stuep_cache_box);
        // Confirming the dialog deletes the cached files and only this user's drafts.
        clickInDialog(R.id.ok_cancel_ok);
        assertFalse(cached.exists());
        assertEquals("0.0", text(setup, R.id.cache_size));
        assertEquals(0, RegionDb.getInstance().getDbManager().selector(TBVideoDraft.class)
                .where("user_id", "=", me.user_id).count());
        assertEquals(1, RegionDb.getInstance().getDbManager().selector(TBVideoDraft.class)
                .where("user_id", "=", "other").count());
    }

    /** The first card of the home category feed, opened on share as VideoListFragment opens it. */
    private static JCVideoPlayer feedPlayer(ZanVideoBean share) throws InterruptedException {
        // These are the same extras the feed list puts in its intent: the first position, the
        // share, and the home-category source.
        Bundle bd = new Bundle();
        bd.putString("position", "0");
        bd.putSerializable("VIDEO_INFO_DATA", share);
        bd.putString("PERSONAL_FANS_FROM_TYPE", "HOME_CATEGORY");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), VideoClassificationActivity.class).putExtras(bd);
        VideoClassificationActivity feed = Robolectric.buildActivity(VideoClassificationActivity.class, i).setup().get();
        RecyclerView list = feed.findViewById(R.id.video_class_recyclerview);
        // Waits for the first card to be bound so that its player exists.
        waitFor(() -> list.getChildCount() > 0);
        return list.getChildAt(0).findViewById(R.id.video_view);
    }

    @Test
    public void settings_autoplaySwitchIsFollowedByTheFeed() throws Exception {
        JCVideoPlayer.WIFI_TIP_DIALOG_SHOWED = true;
        UserBean me = logIn(newUser("13800000005", "播放"));
        File video = File.createTempFile("video", ".mp4");
        // Publishes one share so the feed has a card to play. The temp file's path is passed in
        // both file arguments.
        ZanVideoBean share = call(r -> new VideoOperPresenter(null).publishVideo(me.user_token, "1", "", "1", "v",
                "1000", "", video.getPath(), "", video.getPath(), r)).ok();

        SetupPageActivity setup = start(SetupPageActivity.class);
        // The first click turns autoplay off, so the feed's first card stays in its normal state.
        // The second click turns it back on, and the card's player leaves that state.
        click(setup, R.id.autoplay_togglebutton);
        assertEquals("关闭自动播放", ShadowToast.getTextOfLatestToast());
        assertEquals(JCVideoPlayer.CURRENT_STATE_NORMAL, feedPlayer(share).currentState);

        click(setup, R.id.autoplay_togglebutton);
        assertEquals("开启自动播放", ShadowToast.getTextOfLatestToast());
        assertNotEquals(JCVideoPlayer.CURRENT_STATE_NORMAL, feedPlayer(share).currentState);
    }

    @Test
    public void settings_logOutUpdatesMineTab_thenLogInNowOpensOverlay() throws Exception {
        logIn(newUser("13800000006", "退出"));
        MainActivity main = mineTab();
        // The Mine tab fills in the name only after its request returns, so the name is awaited.
        waitFor(() -> text(main, R.id.tv_username).equals("退出"));
        click(main, R.id.ll_setup_box);
        SetupPageActivity setup = next(main, SetupPageActivity.class);
        assertEquals("退出当前账号", text(setup, R.id.quit_login_lin));

        click(setup, R.id.stuep_exit_box);
        // Confirming logout resets the id and token to "0" in both AppConfig.sUserBean and the
        // preferences. The settings label and the Mine tab name change without either screen being
        // reopened.
        clickInDialog(R.id.ok_cancel_ok);
        assertEquals("0", AppConfig.sUserBean.user_id);
        assertEquals("0", AppConfig.sUserBean.user_token);
        assertEquals("0", prefs().getUserId());
        assertEquals("0", prefs().getUserToekn());
        assertEquals("立即登录", text(setup, R.id.quit_login_lin));
        assertEquals("未登录", text(main, R.id.tv_username));

        // Once logged out, the same box skips the dialog and opens the sign-in overlay.
        click(setup, R.id.stuep_exit_box);
        next(setup, LoginPopPagerActivity.class);
    }

    @Test
    public void feedbackFromSettings_contentRequired_successPageBackToSettings() throws Exception {
        logIn(newUser("13800000007", "反馈"));
        SetupPageActivity setup = start(SetupPageActivity.class);
        click(setup, R.id.stuep_amendments_box);
        AmendmentsPageActivity form = next(setup, AmendmentsPageActivity.class);
        // An empty form is refused on the spot, with no request.
        click(form, R.id.select_button);
        assertEquals("请输入您的意见或建议", ShadowToast.getTextOfLatestToast());

        type(form, R.id.ed_feedback_content, "很好用");
        click(form, R.id.select_button);
        // A sent form finishes the form page and opens the success page.
        waitFor(form::isFinishing);
        AmendmentsSuccessPageActivity done = next(form, AmendmentsSuccessPageActivity.class);
        // Back from the success page starts settings with CLEAR_TOP, which drops the pages stacked
        // above the settings page, and then finishes the success page.
        done.onBackPressed();
        Intent back = started(done, SetupPageActivity.class);
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(done.isFinishing());
    }

    @Test
    public void ownProfileFromMineTab_editAndSave_refreshesMineTabAndPersonalPage() throws Exception {
        UserBean me = logIn(newUser("13800000008", "旧名"));
        MainActivity main = mineTab();
        waitFor(() -> text(main, R.id.tv_username).equals("旧名"));
        click(main, R.id.mine_login_linearlayout);
        PersonalPageActivity personal = next(main, PersonalPageActivity.class);
        click(personal, R.id.person_setup_ll);
        PersonSetupPageActivity edit = next(personal, PersonSetupPageActivity.class);
        // The edit page loads the user asynchronously, so the old name is awaited before typing.
        waitFor(() -> text(edit, R.id.et_nick_name).equals("旧名"));

        type(edit, R.id.et_nick_name, "新名");
        type(edit, R.id.et_sign, "你好");
        click(edit, R.id.radioFemale);
        click(edit, R.id.ll_address);
        Dialog picker = ShadowDialog.getLatestDialog();
        clickInDialog(R.id.city_picker_ok);
        // The picker closes on OK and writes a two-part address into the field, split by a line
        // break.
        assertFalse(picker.isShowing());
        String address = text(edit, R.id.tv_address);
        assertTrue(address, address.contains("\n"));

        click(edit, R.id.header_setup_iv);
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        // The photo menu is a popup window of its own, the newest entry in the window list, not a
        // view inside the activity.
        click(windows.get(windows.size() - 1).findViewById(R.id.camera)); // in the popup over the page
        Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
        // The camera intent is run through the image selector, and its result is returned to the
        // edit page as the system would return it.
        ImageSelectorActivity shot = Robolectric.buildActivity(ImageSelectorActivity.class, camera).setup().get();
        shadowOf(edit).receiveResult(camera, shadowOf(shot).getResultCode(), shadowOf(shot).getResultIntent());

        // Saving updates both open screens and the server record. Gender "2" is what the female
        // button saves, and the image is stored as an http URL.
        click(edit, R.id.headerRight);
        waitFor(() -> text(personal, R.id.tv_username).equals("新名"));
        assertEquals("新名", text(main, R.id.tv_username));
        assertEquals("你好", text(personal, R.id.tv_userlogon));
        UserBean saved = call(r -> new VipOperPresenter(r).getUserInfo(me.user_id, me.user_token)).ok();
        assertEquals("新名", saved.user_nick_name);
        assertEquals("2", saved.user_gender);
        assertEquals("你好", saved.user_signature);
        assertEquals(address, saved.user_location);
        assertTrue(saved.user_image, saved.user_image.startsWith("http"));
    }

    @Test
    public void otherUsersProfileIsReadOnly_ownIdFromAListIsEditable() throws Exception {
        UserBean me = logIn(newUser("13800000009", "我"));
        UserBean other = newUser("13800000010", "他");
        UserBean seen = call(r -> new VipOperPresenter(r).getUserInfo(other.user_id, me.user_token)).ok();
        AppConfig.USER_ID = seen.user_id; // as FansPageActivity sets it before opening that user's page
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PersonSetupPageActivity.class).putExtra("userBean", seen);
        PersonSetupPageActivity view = Robolectric.buildActivity(PersonSetupPageActivity.class, i).setup().get();
        // A user id other than the logged-in one makes the page read-only. The title changes, the
        // fields can't be focused, enabled or clicked, and the save text is empty. A missing
        // signature shows the placeholder.
        assertEquals("基本信息资料", text(view, R.id.title));
        assertEquals("他", text(view, R.id.et_nick_name));
        assertEquals("Ta很懒什么都没有说", text(view, R.id.et_sign));
        assertFalse(view.findViewById(R.id.et_nick_name).isFocusable());
        assertFalse(view.findViewById(R.id.radioFemale).isEnabled());
        assertFalse(view.findViewById(R.id.ll_address).isClickable());
        assertFalse(view.findViewById(R.id.header_setup_iv).isClickable());
        assertEquals("", text(view, R.id.headerRight_tv));

        AppConfig.USER_ID = new String(me.user_id); // own entry picked from a list: equal, not the same object
        // Opened without extras, the page loads the picked id. It treats that id as editable
        // because it equals the logged-in id in value, not because it is the same object.
        PersonSetupPageActivity own = start(PersonSetupPageActivity.class);
        assertEquals("编辑个人资料", text(own, R.id.title));
        assertEquals("完成", text(own, R.id.headerRight_tv));
        waitFor(() -> text(own, R.id.et_nick_name).equals("我"));
    }
}
