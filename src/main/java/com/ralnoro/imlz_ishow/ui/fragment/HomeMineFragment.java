/*
 * Shows the signed-in user's profile summary and sends taps to the matching personal pages. When
 * AppConfig.sUserBean.user_id is not "0", init fills the labels from that shared bean and starts
 * two presenter requests whose IView callbacks store or display the results. It then counts play
 * history from the local database and posts event 107, which this fragment's own onEventMainThread
 * handles to show the draft count. Later changes arrive through onEventMainThread as integer
 * codes: login, counter updates, a full refresh, logout, download progress and errors.
 * Registration with EventManager happens in onViewCreated and is undone in onDestroyView, which
 * also detaches the presenters.
 */
package com.ralnoro.imlz_ishow.ui.fragment;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnoro.imlz_ishow.R;
import com.ralnoro.imlz_ishow.bean.PostEvent;
import com.ralnoro.imlz_ishow.bean.UserBean;
import com.ralnoro.imlz_ishow.bean.ZanVideoBeanGroup;
import com.ralnoro.imlz_ishow.config.AppConfig;
import com.ralnoro.imlz_ishow.db.RegionDb;
import com.ralnoro.imlz_ishow.db.tables.TBHistoryBean;
import com.ralnoro.imlz_ishow.db.tables.TBVideoDraft;
import com.ralnoro.imlz_ishow.presenter.VideoOperPresenter;
import com.ralnoro.imlz_ishow.presenter.VipOperPresenter;
import com.ralnoro.imlz_ishow.ui.activity.personal.DraftsPageActivity;
import com.ralnoro.imlz_ishow.ui.activity.personal.FansPageActivity;
import com.ralnoro.imlz_ishow.ui.activity.personal.LoginPopPagerActivity;
import com.ralnoro.imlz_ishow.ui.activity.personal.MessagePageActivity;
import com.ralnoro.imlz_ishow.ui.activity.personal.PersonalPageActivity;
import com.ralnoro.imlz_ishow.ui.activity.personal.SetupPageActivity;
import com.ralnoro.imlz_ishow.ui.activity.personal.VideoListsPageActivity;
import com.ralnoro.imlz_ishow.ui.utils.ActivityUtil;
import com.ralnoro.imlz_ishow.ui.utils.EventManager;
import com.ralnoro.imlz_ishow.ui.widget.CircleImageView;
import com.ralnoro.imlz_ishow.view.IView;

import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.util.List;

@ContentView(R.layout.fragment_home_mine)
public class HomeMineFragment extends BaseFragment {

    /**
     * Set only by getUserShareIView's success callback and passed to PersonalPageActivity by
     * clickLoginBox. It is null until that response arrives, so an early tap passes null.
     */
    private ZanVideoBeanGroup zanVideoBeanGroup = null;

    /**
     * Both presenters are created only in init for a signed-in user and stay null for a guest,
     * which is why onDestroyView checks them.
     */
    VipOperPresenter getUserSharePresenter = null;
    VideoOperPresenter getUserVideosPresenter = null;

    @ViewInject(R.id.title)
    TextView tvtitle;

    @ViewInject(R.id.tv_username)
    TextView tv_username;

    @ViewInject(R.id.tv_userlogon)
    TextView tv_userlogon;

    @ViewInject(R.id.tv_flow_count)
    TextView tv_flow_count;

    @ViewInject(R.id.tv_video_count_mine)
    TextView tv_video_count_mine;

    @ViewInject(R.id.tv_fans_count)
    TextView tv_fans_count;

    @ViewInject(R.id.tv_like_count)
    TextView tv_like_count;

    @ViewInject(R.id.tv_play_count)
    TextView tv_play_count;

    @ViewInject(R.id.tv_message_count)
    TextView tv_message_count;

    @ViewInject(R.id.tv_drafts_count)
    TextView tv_drafts_count;

    @ViewInject(R.id.ci_avatar)
    CircleImageView circleImageView;

    @ViewInject(R.id.pb_progress)
    ProgressBar progressBar;

    @ViewInject(R.id.llflow_box)
    LinearLayout llflow_box;

    @ViewInject(R.id.llfans_box)
    LinearLayout llfans_box;

    @ViewInject(R.id.llmessage_box)
    LinearLayout llmessage_box;

    @ViewInject(R.id.ll_video_box)
    LinearLayout ll_video_box;

    @ViewInject(R.id.ll_like_box)
    LinearLayout ll_like_box;

    @ViewInject(R.id.ll_history_box)
    LinearLayout ll_history_box;

    @ViewInject(R.id.ll_drafts_box)
    LinearLayout ll_drafts_box;

    @ViewInject(R.id.ll_setup_box)
    LinearLayout ll_setup_box;

    @ViewInject(R.id.mine_login_linearlayout)
    LinearLayout mine_login_linearlayout;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration must come before init, because init posts event 107 and this same fragment
        // is the one that handles it to fill the draft count.
        EventManager.register(this);
        init();
    }

    private void init() {
        tvtitle.setText("我的");
        // A user_id of "0" means not signed in throughout this class. A guest starts no network
        // requests, and the name, signature and counters keep the layout's own text.
        if (!AppConfig.sUserBean.user_id.equals("0"))
        {
            getUserSharePresenter = new VipOperPresenter(getUserShareIView);
            getUserVideosPresenter = new VideoOperPresenter(getUserVideosIView);
            // Both requests pass pageIndex, which is 1 because field initializers run before
            // onViewCreated. Their results come back through getUserShareIView and
            // getUserVideosIView.
            getUserSharePresenter.getUserShare(AppConfig.sUserBean.user_id, AppConfig.sUserBean.user_token, String.valueOf(pageIndex));
            getUserVideosPresenter.getUserVideos(AppConfig.sUserBean.user_token, AppConfig.sUserBean.user_id, String.valueOf(pageIndex));
            //加载服务器头像
            x.image().bind(circleImageView, AppConfig.sUserBean.user_image);
            tv_username.setText(AppConfig.sUserBean.user_nick_name);
            if (!TextUtils.isEmpty(AppConfig.sUserBean.user_signature)) {
                tv_userlogon.setText(AppConfig.sUserBean.user_signature);
            } else {
                tv_userlogon.setText("Ta很懒什么都没有说~");
            }
            tv_flow_count.setText(AppConfig.sUserBean.follow_count);
            tv_fans_count.setText(AppConfig.sUserBean.fans_count);
            tv_like_count.setText(AppConfig.sUserBean.zan_count);
        }
        //读取本地缓存内容,获取本地最新数据
        try {
            // A null from the unfiltered findAll is taken as an empty history table and shows "0".
            // Otherwise only the rows whose user_id matches the current user are counted, so 3
            // matching rows show "3". For a guest this counts rows stored under "0".
            if(RegionDb.getInstance().getDbManager().findAll(TBHistoryBean.class)!=null) {
                tv_play_count.setText(RegionDb.getInstance().getDbManager().selector(TBHistoryBean.class).where("user_id", "=", AppConfig.sUserBean.user_id).findAll().size() + "");
            } else {
                tv_play_count.setText("0");
            }
        } catch (DbException e) {
            // On a DbException the play count keeps whatever text it already had.
            e.printStackTrace();
        }
        //刷新草稿计数
        EventManager.post(107,null);
    }

    @Event(value = R.id.mine_login_linearlayout)
    private void clickLoginBox(View view){
        //非登录状态提示跳转登录界面
        if(AppConfig.sUserBean.user_id.equals("0")){
            // Every handler that needs an account opens the login screen with a fade-in animation
            // when user_id is "0" instead of going to the target page.
            ActivityUtil.next(getActivity(), LoginPopPagerActivity.class, null, 0, R.anim.alpha_anim_in, -1);
        } else {
            Bundle bd = new Bundle();
            // This may be null if getUserShare has not answered yet or has failed.
            bd.putSerializable("zanVideoBeanGroup",zanVideoBeanGroup);
            ActivityUtil.next(getActivity(), PersonalPageActivity.class,bd, 0);
        }
    }

    @Event(value = R.id.llflow_box)
    private void clickFlowBox(View view){
        if(AppConfig.sUserBean.user_id.equals("0")){
            ActivityUtil.next(getActivity(), LoginPopPagerActivity.class, null, 0, R.anim.alpha_anim_in, -1);
        } else {
            Bundle bd = new Bundle();
            // The shared AppConfig.USER_ID is overwritten with the signed-in user's own id before
            // the list opens. The extra string picks which list is shown: MY_FLOW here, FLOW_ME in
            // clickFansBox.
            AppConfig.USER_ID = AppConfig.sUserBean.user_id;
            bd.putString("PERSONAL_FANS_FROM_TYPE","PERSONAL_FANS_FROM_TYPE_MY_FLOW");
            ActivityUtil.next(getActivity(), FansPageActivity.class,bd, 0);
        }
    }

    @Event(value = R.id.llfans_box)
    private void clickFansBox(View view){
        if(AppConfig.sUserBean.user_id.equals("0")){
            ActivityUtil.next(getActivity(), LoginPopPagerActivity.class, null, 0, R.anim.alpha_anim_in, -1);
        } else {
            Bundle bd = new Bundle();
            AppConfig.USER_ID = AppConfig.sUserBean.user_id;
            bd.putString("PERSONAL_FANS_FROM_TYPE","PERSONAL_FANS_FROM_TYPE_FLOW_ME");
            ActivityUtil.next(getActivity(), FansPageActivity.class,bd, 0);
        }
    }

    @Event(value = R.id.llmessage_box)
    private void clickMessageBox(View view){
        if(AppConfig.sUserBean.user_id.equals("0")){
            ActivityUtil.next(getActivity(), LoginPopPagerActivity.class, null, 0, R.anim.alpha_anim_in, -1);
        } else {
            ActivityUtil.next(getActivity(), MessagePageActivity.class);
        }
    }

    @Event(value = R.id.ll_video_box)
    private void clickViewBox(View view){
        if(AppConfig.sUserBean.user_id.equals("0")){
            ActivityUtil.next(getActivity(), LoginPopPagerActivity.class, null, 0, R.anim.alpha_anim_in, -1);
        } else {
            Bundle bd = new Bundle();
            // The video list page is shared by the My videos, Liked and History boxes, and each
            // one passes a different PERSONAL_SHARE_VIDEO_FROM_PAGE value.
            bd.putString("PERSONAL_SHARE_VIDEO_FROM_PAGE","PERSONAL_SHARE_VIDEO_FROM_PAGE_MY");
            ActivityUtil.next(getActivity(), VideoListsPageActivity.class, bd, 0);
        }
    }

    @Event(value = R.id.ll_like_box)
    private void clickLikewBox(View view){
        if(AppConfig.sUserBean.user_id.equals("0")){
            ActivityUtil.next(getActivity(), LoginPopPagerActivity.class, null, 0, R.anim.alpha_anim_in, -1);
        } else {
            Bundle bd = new Bundle();
            bd.putString("PERSONAL_SHARE_VIDEO_FROM_PAGE","PERSONAL_SHARE_VIDEO_FROM_PAGE_PRAISE");
            ActivityUtil.next(getActivity(), VideoListsPageActivity.class, bd, 0);
        }
    }

    @Event(value = R.id.ll_history_box)
    private void clickHistoryBox(View view){
        // History and Setup do not check sign-in, so they open for guests as well.
        Bundle bd = new Bundle();
        bd.putString("PERSONAL_SHARE_VIDEO_FROM_PAGE","PERSONAL_SHARE_VIDEO_FROM_PAGE_HISTORY");
        ActivityUtil.next(getActivity(), VideoListsPageActivity.class, bd, 0);
    }

    @Event(value = R.id.ll_drafts_box)
    private void clickDraftsBox(View view){
        if(AppConfig.sUserBean.user_id.equals("0")){
            ActivityUtil.next(getActivity(), LoginPopPagerActivity.class, null, 0, R.anim.alpha_anim_in, -1);
        } else {
            ActivityUtil.next(getActivity(), DraftsPageActivity.class);
        }
    }

    @Event(value = R.id.ll_setup_box)
    private void clickSetupBox(View view){
        ActivityUtil.next(getActivity(), SetupPageActivity.class);
    }

    /**
     * Dispatches on event.what. Cases 104, 106 and 108 cast event.object to UserBean, so an event
     * with one of those codes must carry a UserBean or a ClassCastException is thrown.
     */
    public void onEventMainThread(PostEvent event) {
        switch (event.what) {
            case 103://登录成功
                // On login the name and avatar come from the event's bean, but the signature is
                // read from AppConfig.sUserBean. The counters are not touched in this case.
                UserBean userBean = (UserBean) event.object;
                tv_username.setText(userBean.user_nick_name);
                if (!TextUtils.isEmpty(AppConfig.sUserBean.user_signature)) {
                    tv_userlogon.setText(AppConfig.sUserBean.user_signature);
                } else {
                    tv_userlogon.setText("Ta很懒什么都没有说~");
                }
                //加载头像
                x.image().bind(circleImageView, userBean.user_image);
                break;
            case 104://更新关注、点赞、视频计数
                tv_flow_count.setText(((UserBean) event.object).follow_count);
                tv_like_count.setText(((UserBean) event.object).zan_count);
                tv_video_count_mine.setText(((UserBean) event.object).video_count);
                break;
            case 105://更新播放历史计数
                // The payload is shown through toString, so any object whose text is the count
                // works here.
                tv_play_count.setText(event.object.toString());
                break;
            case 106://刷新全部用户信息
                x.image().bind(circleImageView, ((UserBean) event.object).user_image);
                tv_username.setText(((UserBean) event.object).user_nick_name);
                tv_flow_count.setText(((UserBean) event.object).follow_count);
                tv_like_count.setText(((UserBean) event.object).zan_count);
                tv_fans_count.setText(((UserBean) event.object).fans_count);
                tv_video_count_mine.setText(((UserBean) event.object).video_count);
                //读取本地缓存内容,获取本地最新数据
                try {
                    // This matches the query in init, but the user_id filter comes from the
                    // event's bean rather than from AppConfig.sUserBean.
                    if(RegionDb.getInstance().getDbManager().findAll(TBHistoryBean.class)!=null) {
                        tv_play_count.setText(RegionDb.getInstance().getDbManager().selector(TBHistoryBean.class).where("user_id", "=", ((UserBean) event.object).user_id).findAll().size() + "");
                    } else {
                        tv_play_count.setText("0");
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(((UserBean) event.object).user_signature)) {
                    tv_userlogon.setText(((UserBean) event.object).user_signature);
                } else {
                    tv_userlogon.setText("Ta很懒什么都没有说~");
                }
                //刷新草稿计数
                EventManager.post(107,null);
                break;
            case 108://退出登录
                //加载默认头像
                circleImageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.default_avatar));
                tv_username.setText("未登录");
                tv_userlogon.setText("马上登录用视频记录生活");
                tv_flow_count.setText("0");
                tv_like_count.setText("0");
                tv_video_count_mine.setText("0");
                tv_fans_count.setText("0");
                tv_message_count.setText("0");
                tv_drafts_count.setText("0");
                //读取本地缓存内容,获取本地最新数据
                try {
                    if(RegionDb.getInstance().getDbManager().findAll(TBHistoryBean.class)!=null) {
                        tv_play_count.setText(RegionDb.getInstance().getDbManager().selector(TBHistoryBean.class).where("user_id", "=", ((UserBean) event.object).user_id).findAll().size() + "");
                    } else {
                        tv_play_count.setText("0");
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }
                break;
            case 111: {//收到下载进度的事件
                // parseInt throws if the payload is not an integer string. A value of 45 shows the
                // bar at 45, and any value of 100 or more hides it.
                int progress = Integer.parseInt(event.object.toString());
                // The null check guards against a progress event arriving when the bar reference
                // is null.
                if (progressBar != null) {
                    if (progress < 100) {
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(progress);
                    } else {
                        progressBar.setVisibility(View.GONE);
                    }
                }
                break;
            }
            // On a download error the bar is hidden, whatever progress it last showed.
            case 112: {//下载错误
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                break;
            }
            case 107://更新草稿计数
                // This stays "0" if the query throws, or while no draft was ever saved and findAll
                // yields null.
                String drafts_count = "0";
                // Drafts are counted for AppConfig.sUserBean.user_id at the moment the event
                // arrives, so after logout this counts the "0" user's drafts.
                try {
                    List<TBVideoDraft> drafts = RegionDb.getInstance().getDbManager().selector(TBVideoDraft.class).where("user_id", "=", AppConfig.sUserBean.user_id).findAll();
                    if(drafts!=null) {
                        drafts_count = drafts.size() + "";
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }
                // This case has no break. It falls through to default, which only breaks.
                tv_drafts_count.setText(drafts_count);
            default:
                break;
        }
    }

    /**
     * Never changed in this class, so both requests always ask for page 1.
     */
    int pageIndex = 1;

    /**
     * On success the user-share group is stored for clickLoginBox. On failure the server message
     * is shown as a short toast.
     */
    private IView getUserShareIView = new IView() {
        @Override
        public void handleSuccess(Object object) {
            zanVideoBeanGroup = (ZanVideoBeanGroup) object;
        }
        @Override
        public void handleFailed(String msg) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    };

    private IView getUserVideosIView = new IView() {
        @Override
        public void handleSuccess(Object object) {
            ZanVideoBeanGroup zanVideoBeanGroup = (ZanVideoBeanGroup) object;
            // The local variable shadows the field, so this response only sets the video counter
            // and is not kept. Its records value goes to setText as it is.
            tv_video_count_mine.setText(zanVideoBeanGroup.records);
        }
        @Override
        public void handleFailed(String msg) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each presenter that init created has this fragment's IView detached. For a guest both
        // are null and are skipped.
        if (getUserSharePresenter != null) {
            getUserSharePresenter.removeIView();
        }
        if (getUserVideosPresenter != null) {
            getUserVideosPresenter.removeIView();
        }
        // Undoes the registration made in onViewCreated, so this fragment stops receiving events
        // after its view is gone.
        EventManager.unregister(this);
    }
}
