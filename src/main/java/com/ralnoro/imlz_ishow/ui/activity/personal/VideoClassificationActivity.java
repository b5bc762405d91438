/*
 * Shows a vertical, auto-playing list of videos, loaded in one of three ways picked by the
 * PERSONAL_FANS_FROM_TYPE extra: a category fetch, a topic fetch, or a slice of a group passed in
 * the intent. Each presenter is built with its own IView callback, and those callbacks rebuild the
 * list, roll back optimistic changes, or adjust the signed-in user's counters and post event 104.
 * A scroll listener turns the accumulated scroll offset into an item index that drives the overlay
 * and playback. Item taps are routed by tag to profile, scroll, share, follow and comment actions,
 * and onDestroy detaches every presenter that was created.
 */
package com.ralnoro.imlz_ishow.ui.activity.personal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.ralnoro.imlz_ishow.IMAppApplication;
import com.ralnoro.imlz_ishow.R;
import com.ralnoro.imlz_ishow.bean.UserBean;
import com.ralnoro.imlz_ishow.bean.ZanVideoBean;
import com.ralnoro.imlz_ishow.bean.ZanVideoBeanGroup;
import com.ralnoro.imlz_ishow.config.AppConfig;
import com.ralnoro.imlz_ishow.interfaces.CommonClickListener;
import com.ralnoro.imlz_ishow.interfaces.CommonMultiClickListener;
import com.ralnoro.imlz_ishow.presenter.IShareOperPresenter;
import com.ralnoro.imlz_ishow.presenter.TopicsOperPresenter;
import com.ralnoro.imlz_ishow.presenter.VideoOperPresenter;
import com.ralnoro.imlz_ishow.presenter.VipOperPresenter;
import com.ralnoro.imlz_ishow.ui.activity.BaseActivity;
import com.ralnoro.imlz_ishow.ui.adapter.VideoClassRecyclerAdapter;
import com.ralnoro.imlz_ishow.ui.utils.ActivityUtil;
import com.ralnoro.imlz_ishow.ui.utils.CommonUtility;
import com.ralnoro.imlz_ishow.ui.utils.EventManager;
import com.ralnoro.imlz_ishow.ui.widget.ScrollSpeedLinearLayoutManger;
import com.ralnoro.imlz_ishow.ui.widget.ShareIshowDialog;
import com.ralnoro.imlz_ishow.view.IView;
import com.yongchun.library.utils.ScreenUtils;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 视频分类
 */
@ContentView(R.layout.activity_video_classification)
public class VideoClassificationActivity extends BaseActivity {
    /**
     * Hidden by initColor, so only the black header bar is shown above the list.
     */
    @ViewInject(R.id.head_view)
    private View head_view;
    /**
     * fansFromType picks the loading path in onCreate and reloadFollow. mCat_id stays "123" unless
     * the category path sets it from the "position" extra. onRestart checks that sentinel before
     * refetching, and share requests send mCat_id whatever path was used.
     */
    private String fansFromType = "", mCat_id = "123",topic_id = "";
    /**
     * zanVideoBean is the intent's bean, whose share_id goes with every category and topic fetch.
     * requestZanVideoBean is the row whose follow button was tapped last, and the confirm dialog
     * and reloadFollow read it later.
     */
    private ZanVideoBean zanVideoBean = null,requestZanVideoBean;
    /** The item whose praise is in flight; a failed praise puts its flag and count back. */
    private ZanVideoBean praiseZanVideoBean;
    /**
     * initRecyclerView replaces this with each loaded group's list. The multi-click handler and
     * reloadFollow index it, while the praise handler indexes the group it closes over.
     */
    private List<ZanVideoBean> mList = new ArrayList<>();
    private VideoClassRecyclerAdapter mAdapter = null;
    /**
     * Each presenter is tied to a different callback, so a follow, an unfollow and a profile
     * lookup land in separate handlers; getUserInfoPresenter is created on first use.
     */
    private VipOperPresenter mvipOperPresenter = null,
            cancelFollowUserPresenter = null,
            getUserInfoPresenter = null;
    private IShareOperPresenter mIShareOperPresenter = null,
            shareVideoPresenter = null;
    private VideoOperPresenter mVideoZanOperPresenter = null;
    /**
     * Only the category callback sets this field; the topic callback and the history branch of
     * onCreate use locals of the same name.
     */
    private ZanVideoBeanGroup zanVideoBeanGroup;
    private TopicsOperPresenter mTopicsOperPresenter = null;
    @ViewInject(R.id.video_class_recyclerview)
    private RecyclerView video_class_recyclerview;
    /**
     * Kept in a field so the scroll listener and initAdapter share the same manager instance.
     */
    private ScrollSpeedLinearLayoutManger layoutManager;
    /**
     * Holds one more than the adapter position; the scroll listener always passes currentPlayNumber - 1.
     */
    private int currentPlayNumber;//当前播放的第几个
    /**
     * Assigned each time the custom share logo is tapped; shareVideoIView dismisses it after a
     * successful share.
     */
    private ShareIshowDialog ishowDialog;
    private IView getUserInfoIView = new IView() {
        @Override
        public void handleSuccess(Object object) {
            UserBean userBean = (UserBean) object;
            Bundle bd = new Bundle();
            // The user id is recorded in the shared AppConfig.LIST_USER_ID before the profile page
            // opens with the bean under "FansInfos".
            AppConfig.LIST_USER_ID.add(userBean.user_id);
            bd.putSerializable("FansInfos", userBean);
            ActivityUtil.next(VideoClassificationActivity.this, FansPersonalPageActivity.class, bd, 0);
        }

        @Override
        public void handleFailed(String msg) {
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Receives the category results, both the first load and the refetches from reloadFollow and
     * onRestart, and rebuilds the list each time.
     */
    private IView mIShareOperIView = new IView() {
        @Override
        public void handleSuccess(Object object) {
            zanVideoBeanGroup = (ZanVideoBeanGroup) object;
            initRecyclerView(zanVideoBeanGroup);
        }

        @Override
        public void handleFailed(String msg) {
            IMAppApplication.getInstance().showToastMsg(msg);
        }
    };
    private IView shareVideoIView = new IView() {
        @Override
        public void handleSuccess(Object object) {
            showToastMsg("分享成功");
            ishowDialog.dismiss();
        }

        @Override
        public void handleFailed(String msg) {
            IMAppApplication.getInstance().showToastMsg(msg);
        }
    };
    private IView praiseIView = new IView() {
        @Override
        public void handleSuccess(Object object) {
            // The item's own flag and count were already raised at tap time; success only adds one
            // to the viewer's total, e.g. zan_count "5" becomes "6", and broadcasts the updated
            // user.
            AppConfig.sUserBean.zan_count = String.valueOf(Integer.parseInt(AppConfig.sUserBean.zan_count) + 1);
            EventManager.post(104, AppConfig.sUserBean);
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void handleFailed(String msg) {
            IMAppApplication.getInstance().showToastMsg(msg);
            praiseZanVideoBean.is_zan = "0";
            // Undoes the tap's change, e.g. a count raised from "8" to "9" goes back to "8".
            praiseZanVideoBean.video_zan_count = String.valueOf(Integer.parseInt(praiseZanVideoBean.video_zan_count) - 1);
            mAdapter.notifyDataSetChanged();
        }
    };
    private IView getTopicVideosInfoIView = new IView() {
        @Override
        public void handleSuccess(Object object) {
            // A local group, so the zanVideoBeanGroup field keeps whatever the category callback
            // last stored.
            ZanVideoBeanGroup zanVideoBeanGroup = (ZanVideoBeanGroup) object;
            initRecyclerView(zanVideoBeanGroup);
        }

        @Override
        public void handleFailed(String msg) {
            IMAppApplication.getInstance().showToastMsg(msg);
        }
    };
    private IView followIView = new IView() {
        @Override
        public void handleSuccess(Object object) {
            // After a follow change the list is fetched again (reloadFollow), so is_follow flags
            // come from the server. zanVideoBean must still be the bean from the intent.
            reloadFollow("1");
            // The profile counter moves only after the server accepts, e.g. follow_count "12"
            // becomes "13"; it must parse as an integer.
            AppConfig.sUserBean.follow_count = String.valueOf(Integer.parseInt(AppConfig.sUserBean.follow_count) + 1);
            EventManager.post(104, AppConfig.sUserBean);
        }

        @Override
        public void handleFailed(String msg) {
            IMAppApplication.getInstance().showToastMsg(msg);
        }
    };
    private IView cancelFollowUserIView = new IView() {
        @Override
        public void handleSuccess(Object object) {
            // Same flow as a follow, with the flag set to "0" and follow_count lowered by one.
            reloadFollow("0");
            AppConfig.sUserBean.follow_count = String.valueOf(Integer.parseInt(AppConfig.sUserBean.follow_count) - 1);
            EventManager.post(104, AppConfig.sUserBean);
        }

        @Override
        public void handleFailed(String msg) {
            IMAppApplication.getInstance().showToastMsg(msg);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtility.toActionBar(this);
        // The extras must hold PERSONAL_FANS_FROM_TYPE, because the equals calls below run on it
        // directly.
        fansFromType = getIntent().getExtras().getString("PERSONAL_FANS_FROM_TYPE");
        zanVideoBean = (ZanVideoBean) getIntent().getExtras().getSerializable("VIDEO_INFO_DATA");
        // Presenters are created before any request so every callback is ready when a response
        // arrives.
        mVideoZanOperPresenter = new VideoOperPresenter(praiseIView);
        mIShareOperPresenter = new IShareOperPresenter(mIShareOperIView);
        shareVideoPresenter = new IShareOperPresenter(shareVideoIView);
        mTopicsOperPresenter = new TopicsOperPresenter(getTopicVideosInfoIView);
        cancelFollowUserPresenter = new VipOperPresenter(cancelFollowUserIView);
        mvipOperPresenter = new VipOperPresenter(followIView);
        initTitleBar("");
        initColor();
        // Must run before any initRecyclerView call: the history branch below calls it at once,
        // and it sets listeners on mAdapter.
        initAdapter();
        if (fansFromType.equals("HOME_CATEGORY")) {
            //首页分类动态
            mCat_id = getIntent().getExtras().getString("position");
            // Asks for the category's videos around the opened share; the result arrives in
            // mIShareOperIView.
            mIShareOperPresenter.getShareVideosInfo(AppConfig.sUserBean.user_token, zanVideoBean.share_id, mCat_id);
        } else if (fansFromType.equals("THEME_ACTIVITY")) {
            //话题动态
            topic_id = getIntent().getExtras().getString("topic_id");
            mTopicsOperPresenter.getTopicVideosInfo(AppConfig.sUserBean.user_token, topic_id, zanVideoBean.share_id);

        } else {
            //首页动态
            ZanVideoBeanGroup zanVideoBeanGroup = (ZanVideoBeanGroup) getIntent().getExtras().getSerializable("zanVideoBeanGroup");
            int position = getIntent().getExtras().getInt("History_Position");
            ZanVideoBeanGroup group = new ZanVideoBeanGroup();
            // Starts the list at the tapped item, e.g. a 10-item group with History_Position 3
            // shows items 3 to 9. subList is a view over the passed list, and a position equal to
            // the size gives an empty list and the "暂无数据" toast.
            group.list = zanVideoBeanGroup.list.subList(position, zanVideoBeanGroup.list.size());
            initRecyclerView(group);
        }
    }

    private void initAdapter() {
        layoutManager = new ScrollSpeedLinearLayoutManger(VideoClassificationActivity.this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setSpeedSlow();
        video_class_recyclerview.setLayoutManager(layoutManager);
        mAdapter = new VideoClassRecyclerAdapter(VideoClassificationActivity.this, mList);
        video_class_recyclerview.setAdapter(mAdapter);
        video_class_recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Running sum of -dy since the listener was added; scrolling down makes it negative,
            // so only its magnitude is used.
            private int totalDy = 0;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                totalDy -= dy;
                // The list area is taken as screen height minus 42dp and each item as 62% of it.
                // For example, 1920px high at density 3 gives 1920 - 126 = 1794 and an item height
                // of 1112. At the top, currentPlayNumber = 1794 / 1112 = 1. After 500px of scroll, currentPlayNumber = 2294 / 1112
                // = 2.
                int recyHight = ScreenUtils.getScreenHeight(VideoClassificationActivity.this) - ScreenUtils.dip2px(VideoClassificationActivity.this, 42);
                int itemHight = (int) (recyHight * 0.62);
                currentPlayNumber = (Math.abs(totalDy) + recyHight) / itemHight;
                // currentPlayNumber counts items whose bottom is above the list's bottom edge, so the adapter
                // position is currentPlayNumber - 1.
                mAdapter.visible_position_meng(currentPlayNumber - 1);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The field currentPlayNumber from the last onScrolled is reused here. Playback only moves
                    // once scrolling settles, while the overlay follows every pixel.
                    mAdapter.visible_position(currentPlayNumber - 1);
                }
            }
        });
    }

    private void initColor() {
        TextView textView = (TextView) findViewById(R.id.header_textLeft);
        textView.setTextColor(getResources().getColor(R.color.gray_a5e1e1e1));
        // Only the title colour and header background are styled, for the dark video screen.
        head_view.setVisibility(View.GONE);
        RelativeLayout common_header_with_back_and_right = (RelativeLayout) findViewById(R.id.common_header_with_back_and_right);
        common_header_with_back_and_right.setBackgroundColor(getResources().getColor(R.color.black_0D0D0D));
    }

    private void initRecyclerView(final ZanVideoBeanGroup zanVideoBeanGroup) {
        // A null or empty result only shows a toast and leaves the adapter on its old data. Each
        // load registers fresh listeners that close over that load's group.
        if (zanVideoBeanGroup != null && zanVideoBeanGroup.list.size() > 0) {
            mList = zanVideoBeanGroup.list;
            mAdapter.setZanClickListener(new CommonClickListener() {
                @Override
                public void itemClick(int position) {
                    // A user_id of "0" marks a guest, who is sent to the login page instead of
                    // sending a praise.
                    if (AppConfig.sUserBean.user_id.equals("0")) {
                        ActivityUtil.next(VideoClassificationActivity.this, LoginPopPagerActivity.class, null, 0, R.anim.alpha_anim_in, -1);
                    } else {
                        // The item is marked praised and its count raised before the server
                        // answers. A second tap then hits the "1" branch and sends nothing; a
                        // failure puts both back. The counts must hold integer strings, or
                        // parseInt throws.
                        if (zanVideoBeanGroup.list.get(position).is_zan.equals("0")) {
                            // Stored before the request so praiseIView.handleFailed knows which
                            // row to restore.
                            praiseZanVideoBean = zanVideoBeanGroup.list.get(position);
                            mVideoZanOperPresenter.zanVideo(AppConfig.sUserBean.user_token, zanVideoBeanGroup.list.get(position).video_id);
                            zanVideoBeanGroup.list.get(position).is_zan = "1";
                            zanVideoBeanGroup.list.get(position).video_zan_count = String.valueOf(Integer.parseInt(zanVideoBeanGroup.list.get(position).video_zan_count) + 1);

                        } else if (zanVideoBeanGroup.list.get(position).is_zan.equals("1")) {
                            // 等同于已经点过赞了

                        }
                    }
                }
            });
            mAdapter.setMultiClickListener(new CommonMultiClickListener() {
                @Override
                public void itemClick(final int position, String tag) {

                    if (tag.equals("FICATION_USER_INFO")) {
                        // Playback is released before leaving for the profile; both tags lead to
                        // the same page.
                        JCVideoPlayer.releaseAllVideos();
                        goFansPersonalPage(mList.get(position).user_id);
                    } else if (tag.equals("VIDEO_CLASS_HEAD")) {
                        JCVideoPlayer.releaseAllVideos();
                        goFansPersonalPage(mList.get(position).user_id);
                    } else if (tag.equals("LIN_MENGCENG")) {
                        //蒙层
                        video_class_recyclerview.post(new Runnable() {
                            @Override
                            public void run() {
                                video_class_recyclerview.smoothScrollToPosition(position);
                            }
                        });
                    } else if (tag.equals("VIDEO_CLASS_SHARE")) {
                        if (AppConfig.sUserBean.user_id.equals("0")) {
                            ActivityUtil.next(VideoClassificationActivity.this, LoginPopPagerActivity.class, null, 0, R.anim.alpha_anim_in, -1);
                        } else {
                            // The share dialog receives the viewer's nickname and the item's name,
                            // image, security code and video id.
                            showShare(AppConfig.sUserBean.user_nick_name, mList.get(position).video_name, mList.get(position).share_image, mList.get(position).security_code, mList.get(position).video_id);
                        }
                    } else if (tag.equals("VIDEO_CLASS_FOCUS")) {
                        if (AppConfig.sUserBean.user_id.equals("0")) {
                            //游客模式用户未登入，然后去取消关注某人，跳转登入界面
                            ActivityUtil.next(VideoClassificationActivity.this, LoginPopPagerActivity.class, null, 0, R.anim.alpha_anim_in, -1);
                        } else {
                            // Stored in a field because the dialog's OK button and the later
                            // reloadFollow both read it after this handler returns.
                            requestZanVideoBean = zanVideoBeanGroup.list.get(position);
                            if (requestZanVideoBean != null && requestZanVideoBean.is_follow.equals("1")) {
                                // Unfollowing asks for confirmation and sends the request only on
                                // OK; following at "0" is sent at once with no dialog.
                                showOKCancleDialog("不在关注此人？", "提示", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        cancelFollowUserPresenter.cancelFollowUser(AppConfig.sUserBean.user_token, requestZanVideoBean.user_id);
                                        dismissDiaglog();
                                    }
                                });

                            } else if (requestZanVideoBean != null && requestZanVideoBean.is_follow.equals("0")) {
                                mvipOperPresenter.followUser(AppConfig.sUserBean.user_token, requestZanVideoBean.user_id);
                            }
                        }
                    } else if (tag.equals("TO_VIDEO_COMMENT")) {
                        // 点击评论跳转评论列表
                        JCVideoPlayer.releaseAllVideos();
                        Bundle bd = new Bundle();
                        // The whole item bean is passed under "VIDEO_INFO_DATA", the same key this
                        // screen reads on start.
                        bd.putSerializable("VIDEO_INFO_DATA", mList.get(position));
                        ActivityUtil.next(VideoClassificationActivity.this, VideoClassDetailedActivity.class, bd, 0);
                    }
                }
            });
            if (mAdapter != null) {
                mAdapter.setData(mList);

            }
        } else {
            IMAppApplication.getInstance().showToastMsg("暂无数据");
        }
    }

    /**
     * Fetches the list again the way it was loaded: a category or a topic. A history list has no
     * query, so its rows by the same author take the new flag.
     */
    private void reloadFollow(String is_follow) {
        if (fansFromType.equals("HOME_CATEGORY")) {
            mIShareOperPresenter.getShareVideosInfo(AppConfig.sUserBean.user_token, zanVideoBean.share_id, mCat_id);
        } else if (fansFromType.equals("THEME_ACTIVITY")) {
            mTopicsOperPresenter.getTopicVideosInfo(AppConfig.sUserBean.user_token, topic_id, zanVideoBean.share_id);
        } else {
            // Matching is by user_id, so every row by the author whose button was tapped takes the
            // new flag; requestZanVideoBean must already be set by that tap.
            for (ZanVideoBean bean : mList) {
                if (bean.user_id.equals(requestZanVideoBean.user_id)) {
                    bean.is_follow = is_follow;
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    //获取用户信息后跳转个人主页
    private void goFansPersonalPage(String user_id) {
        // One presenter serves every tap, so onDestroy releases the callback of each.
        if (getUserInfoPresenter == null) {
            getUserInfoPresenter = new VipOperPresenter(getUserInfoIView);
        }
        // This call takes the user id first and the token second.
        getUserInfoPresenter.getUserInfo(user_id, AppConfig.sUserBean.user_token);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops any playing video; onBackPressed and the navigating taps do the
        // same.
        JCVideoPlayer.releaseAllVideos();
    }

    //分享
    private void showShare(String username, final String text, final String imgPath, String security_code, final String video_id) {
        // Paired with ShareSDK.stopSDK in onBackPressed.
        ShareSDK.initSDK(VideoClassificationActivity.this);
        OnekeyShare oks = new OnekeyShare();
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();
        // title标题
        oks.setTitle(username+"分享了：");
        // The title link, page URL and site URL below are all the same share page keyed by the
        // item's security code.
        oks.setTitleUrl("www.share-host.example/share.php?sc=" + security_code);
        // text是分享文本
        oks.setText(text);

        //分享网络图片
        oks.setImageUrl(imgPath);

        oks.setUrl("www.share-host.example/share.php?sc=" + security_code);
        // site是分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));

        oks.setSiteUrl("www.share-host.example/share.php?sc=" + security_code);

        // The launcher icon and app name form an extra custom entry in the share sheet; tapping it
        // shares inside the app instead of through an outside platform.
        Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        String label = getResources().getString(R.string.app_name);
        // 分享添加自定义图标
        // 构造自定义的回调
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //分享按钮的事件
                ishowDialog = ShareIshowDialog.createBuilder(VideoClassificationActivity.this).setIMG(imgPath);
                Window dialogWindow = ishowDialog.getWindow();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                // Shifts the dialog 400px upward from where its window gravity would place it.
                lp.y = -400; // 新位置Y坐标
                WindowManager m = getWindowManager();
                Display d = m.getDefaultDisplay();
                //创建Dialog后，设置dialog的位置和大小
                lp.width = d.getWidth();
                dialogWindow.setAttributes(lp);
                // The inner listener keeps this exact dialog even if a later tap assigns a new one
                // to ishowDialog.
                final ShareIshowDialog finalIshowDialog = ishowDialog;
                ishowDialog.setShareOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String inputText = finalIshowDialog.getET_String();
                        // Text the viewer typed wins; an empty box falls back to the video name
                        // that was passed in as text.
                        if (!TextUtils.isEmpty(inputText)) {
                            shareVideoPresenter.shareVideo(AppConfig.sUserBean.user_token, mCat_id, inputText, video_id, imgPath, null);
                        } else {
                            shareVideoPresenter.shareVideo(AppConfig.sUserBean.user_token, mCat_id, text, video_id, imgPath, null);
                        }


                    }
                });
                ishowDialog.show();
            }
        };
        oks.setCustomerLogo(logo, label, listener);

        // 启动分享GUI
        oks.show(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only the category path refetches on return, e.g. after the comment page, since only it
        // replaces the "123" sentinel.
        if (!mCat_id.equals("123")) {
            mIShareOperPresenter.getShareVideosInfo(AppConfig.sUserBean.user_token, zanVideoBean.share_id, mCat_id);
        }
    }

    @Override
    public void onBackPressed() {
        if (mAdapter != null) {
            // The adapter is told to stop before playback is released and the share SDK is
            // stopped.
            mAdapter.stopSaveRecorde();
        }
        JCVideoPlayer.releaseAllVideos();
        ShareSDK.stopSDK(this);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Every presenter that exists is detached from its callback; getUserInfoPresenter stays
        // null if no profile was opened.
        super.onDestroy();
        if (mvipOperPresenter != null) {
            mvipOperPresenter.removeIView();
        }
        if (cancelFollowUserPresenter != null) {
            cancelFollowUserPresenter.removeIView();
        }
        if (getUserInfoPresenter != null) {
            getUserInfoPresenter.removeIView();
        }
        if (mIShareOperPresenter != null) {
            mIShareOperPresenter.removeIView();
        }
        if (shareVideoPresenter != null) {
            shareVideoPresenter.removeIView();
        }
        if (mVideoZanOperPresenter != null) {
            mVideoZanOperPresenter.removeIView();
        }
        if (mTopicsOperPresenter != null) {
            mTopicsOperPresenter.removeIView();
        }
    }

}
