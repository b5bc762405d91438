/*
 * Shows one shared video with its player, uploader, like list, topic tags and paged comments, and
 * lets a signed-in user like, follow or unfollow, comment or reply, and share it. onCreate reads
 * the video from the intent, and initPresenter sends the first three requests: share info, page 1
 * of likers and page 1 of comments. Each presenter reports to one IView callback, which updates
 * the views and the paging counters kept in fields. Actions treat a global user id of "0" as
 * signed out and open the login screen instead. Success handlers change the global
 * AppConfig.sUserBean and broadcast it, and onDestroy detaches every presenter that was created.
 */
package com.ralnoro.imlz_ishow.ui.activity.personal;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.ralnoro.imlz_ishow.IMAppApplication;
import com.ralnoro.imlz_ishow.R;
import com.ralnoro.imlz_ishow.bean.CommentBeanGroup;
import com.ralnoro.imlz_ishow.bean.Result;
import com.ralnoro.imlz_ishow.bean.UserBean;
import com.ralnoro.imlz_ishow.bean.UserBeanGroup;
import com.ralnoro.imlz_ishow.bean.ZanVideoBean;
import com.ralnoro.imlz_ishow.config.AppConfig;
import com.ralnoro.imlz_ishow.interfaces.RecyclerViewListener;
import com.ralnoro.imlz_ishow.presenter.CommentOperPresenter;
import com.ralnoro.imlz_ishow.presenter.IShareOperPresenter;
import com.ralnoro.imlz_ishow.presenter.VideoOperPresenter;
import com.ralnoro.imlz_ishow.presenter.VipOperPresenter;
import com.ralnoro.imlz_ishow.ui.activity.BaseActivity;
import com.ralnoro.imlz_ishow.ui.adapter.CommentRecyclerViewAdapter;
import com.ralnoro.imlz_ishow.ui.adapter.LessRecyclerViewAdapter;
import com.ralnoro.imlz_ishow.ui.adapter.MoreRecyclerViewAdapter;
import com.ralnoro.imlz_ishow.ui.adapter.TagBaseAdapter;
import com.ralnoro.imlz_ishow.ui.utils.ActivityUtil;
import com.ralnoro.imlz_ishow.ui.utils.CommonUtility;
import com.ralnoro.imlz_ishow.ui.utils.EventManager;
import com.ralnoro.imlz_ishow.ui.utils.SaveUtils;
import com.ralnoro.imlz_ishow.ui.widget.CircleImageView;
import com.ralnoro.imlz_ishow.ui.widget.ObservableScrollView;
import com.ralnoro.imlz_ishow.ui.widget.ShareIshowDialog;
import com.ralnoro.imlz_ishow.ui.widget.TagCloudLayout;
import com.ralnoro.imlz_ishow.view.IView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandardEx;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 视频分类详细界面
 */
@ContentView(value = R.layout.activity_video_class_detailed)
public class VideoClassDetailedActivity extends BaseActivity {


    /*******************************************************
     * 标题栏控件
     ******************************************************/
    //返回图标
    @ViewInject(R.id.back_logo)
    private ImageView back_logo;


    /**
     * Header strip that initViews hides with GONE, so it takes no layout space.
     */
    @ViewInject(R.id.head_view)
    private View head_view;

    //头部右图
    @ViewInject(R.id.headerRight_tv)
    private TextView headerRight_tv;

    //头部标题
    @ViewInject(R.id.header_textLeft)
    private TextView header_textLeft;

    /*******************************************************
     * 内容部分控件
     ******************************************************/

    //布局里部分
    //头像
    @ViewInject(R.id.video_class_head)
    private CircleImageView video_class_head;
    //名字
    @ViewInject(R.id.video_class_name)
    private TextView video_class_name;
    //日期
    @ViewInject(R.id.video_class_date)
    private TextView video_class_date;
    //查看次数
    @ViewInject(R.id.video_class_search)
    private TextView video_class_search;

    //简介
    @ViewInject(R.id.tv_brief)
    private TextView video_class_brief;

    //关注
    @ViewInject(R.id.video_class_focus)
    private ImageView video_class_focus;

    @ViewInject(R.id.jc_framelayout)
    private FrameLayout jc_framelayout;


    //更多或更少
    @ViewInject(R.id.ll_expan)
    private LinearLayout ll_expan;

    //图标
    @ViewInject(R.id.my_iv)
    private ImageView my_iv;


    /**
     * Shows the like count: the bare number of loaded likers when collapsed, or a sentence with
     * that number when expanded.
     */
    @ViewInject(R.id.thumb_count)
    private TextView thumb_count;


    //点赞
    @ViewInject(R.id.header_less_recyclerview)
    private RecyclerView header_less_recyclerview;

    //点赞更多头像
    @ViewInject(R.id.header_more_recyclerview)
    private RecyclerView header_more_recyclerview;

    //隐藏布局
    @ViewInject(R.id.linear_hidden)
    private LinearLayout linear_hidden;


    //评论数
    @ViewInject(R.id.tv_comments_count)
    private TextView tv_comments_count;

    /**
     * Comment list backed by defaultCommentBeanGroup.list. The adapter is created once, in the
     * first initComment call.
     */
    @ViewInject(R.id.comment_recyclerview)
    private RecyclerView comment_recyclerview;


    //评论输入框
    @ViewInject(R.id.msg_edittext)
    private EditText msg_edittext;


    //点赞图标
    @ViewInject(R.id.iv_praise)
    private ImageView video_class_praise;


    /**
     * Scroll container whose scroll-to-bottom callback, registered in initComment, requests the
     * next comment page.
     */
    @ViewInject(R.id.observableScrollView)
    private ObservableScrollView observableScrollView;


    /**
     * Topic tag cloud. It gets an adapter only when the server copy of the video has at least one
     * topic.
     */
    @ViewInject(R.id.tagcloudlayout_container)
    private TagCloudLayout tagcloudlayout_container;

    /**
     * Player set up in initVideoView with the video URL and name. Its thumbnail comes from
     * share_image.
     */
    @ViewInject(R.id.video_view)
    private JCVideoPlayerStandardEx jcVideoPlayerStandardEx;

    //分享对话框
    private ShareIshowDialog ishowDialog;

    /*****************************************************************************
     * presenter
     ****************************************************************************/
    //评论Presenter
    private CommentOperPresenter mCommentOperPresenter = null;
    //添加评论Presenter
    private CommentOperPresenter mCommentAddOperPresenter = null;
    //视频Presenter
    private VideoOperPresenter mVideoOperPresenter = null;
    //点赞Presenter
    private VideoOperPresenter mVideoZanOperPresenter = null;
    //IShare
    private IShareOperPresenter mIShareOperPresenter = null;

    //分享Presenter
    private IShareOperPresenter shareVideoPresenter = null;
    //关注用户Presenter
    private VipOperPresenter mvipOperPresenter = null;
    //取消关注用户
    private VipOperPresenter cancelFollowUserPresenter = null;
    //获取用户详情
    private VipOperPresenter getUserInfoPresenter = null;


    /**
     * Copy passed in the intent under "VIDEO_INFO_DATA". Every request takes its ids from here
     * (video_id, share_id, security_code).
     */
    private ZanVideoBean zanVideoBean = null;
    /**
     * Copy returned by getShareVideoInfo. It stays null until that reply arrives, and its is_zan
     * and is_follow flags decide what the like and follow taps do.
     */
    private ZanVideoBean requestZanVideoBean = null;
    //点赞人数
    private UserBeanGroup lessUserBeanGroup = new UserBeanGroup();
    /**
     * After initThumbHeaders both group fields point at the same object, so clearing or appending
     * to moreUserBeanGroup.list also changes lessUserBeanGroup.
     */
    private UserBeanGroup moreUserBeanGroup = new UserBeanGroup();
    /**
     * Last liker page requested. It starts at 1, goes up in loadMore, and a failed request rolls
     * it back.
     */
    private int curZanUsersPageIndex = 1;
    /**
     * Page count taken from the "total" field of a page-1 reply. loadMore stops when
     * curZanUsersPageIndex reaches it.
     */
    private int totalZanUsersPage = 1;
    //1：少，2: 多
    private int expanType = 1;
    /**
     * Adapter for the expanded liker grid. It is built on the first initMoreUserView call and
     * later only gets new data.
     */
    private MoreRecyclerViewAdapter moreRecyclerViewAdapter = null;
    //加载更多数据
    private boolean isLoadMore = false;


    /**
     * Every comment loaded so far, appended page by page. An empty list tells initComment that the
     * next reply is a first page.
     */
    private CommentBeanGroup defaultCommentBeanGroup = new CommentBeanGroup();
    /**
     * Comment page last requested. Example: with 3 total pages, scrolling to the bottom asks for
     * pages 2 and then 3, and the next scroll only shows the toast.
     */
    private int curCommentPageIndex = 1;
    private int totalCommentPage = 1;
    private CommentRecyclerViewAdapter commentRecyclerViewAdapter = null;
    //加载更多评论
    private boolean isLoadMoreComment = false;
    //评论前置字符串
    private String comment_content_pre = "";
    //评论用户id
    private String comment_reply = "";




    /**
     * presenter 用于数据
     * 用户点赞接口
     */
    private IView praiseIView = new IView() {
        // Runs after a like succeeds. It marks the video liked, reloads likers from page 1 and
        // raises the user's own like count.
        @Override
        public void handleSuccess(Object obj) {
            // The cast result is not read further. Only the success itself matters here.
            final Result result = (Result) obj;
            if (requestZanVideoBean != null) {
                // With is_zan set to "1", praiseUser sends no second like request.
                requestZanVideoBean.is_zan = "1";
            }
            //点赞
            video_class_praise.setImageDrawable(ContextCompat.getDrawable(VideoClassDetailedActivity.this, R.drawable.yidian_icon));
            //重新获取点赞用户（从第一页）
            curZanUsersPageIndex = 1;
            // The reply goes to zanVideoUsersIView. expanType then decides whether the compact row
            // or the expanded grid is refreshed.
            mVideoOperPresenter.getZanUsers(String.valueOf(curZanUsersPageIndex), zanVideoBean.video_id);

            //更新用户 点赞数
            AppConfig.sUserBean.zan_count = String.valueOf(Integer.parseInt(AppConfig.sUserBean.zan_count) + 1);
            // zan_count is kept as a decimal string: "5" is parsed, incremented and stored back as
            // "6". EventManager then posts the whole user bean under code 104.
            EventManager.post(104, AppConfig.sUserBean);

        }

        // Failure only shows the message. The like icon and the like count stay as they were.
        @Override
        public void handleFailed(String info) {
            IMAppApplication.getInstance().showToastMsg(info);
        }
    };


    /**
     * 关注用户接口
     */
    private IView followIView = new IView() {
        // Runs after following the uploader. It switches the follow icon, raises the global follow
        // count and records which user was followed.
        @Override
        public void handleSuccess(Object obj) {
            // The cast result is not used. Success alone drives the updates below.
            final Result result = (Result) obj;
            if (requestZanVideoBean != null) {
                // Setting is_follow to "1" means the next tap in followUser takes the unfollow
                // path with its confirmation dialog.
                requestZanVideoBean.is_follow = "1";
            }
            //关注
            video_class_focus.setImageDrawable(ContextCompat.getDrawable(VideoClassDetailedActivity.this, R.drawable.guanzhu_icon));

            //更新用户 关注数
            AppConfig.sUserBean.follow_count = String.valueOf(Integer.parseInt(AppConfig.sUserBean.follow_count) + 1);
            // Same broadcast as after a like, posting the updated AppConfig.sUserBean under code
            // 104.
            EventManager.post(104, AppConfig.sUserBean);
            // AppConfig.FOLOW and USER_OTHER_ID are left as globals naming the last follow change
            // and its user. initViews resets FOLOW to "" each time this screen opens.
            AppConfig.FOLOW = "FOLOW";
            AppConfig.USER_OTHER_ID = requestZanVideoBean.user_id;

        }

        // Failure only shows a toast. The follow icon is unchanged.
        @Override
        public void handleFailed(String info) {
            IMAppApplication.getInstance().showToastMsg(info);
        }
    };


    /**
     * 取消关注用户接口
     */
    private IView cancelFollowUserIView = new IView() {
        // Mirrors followIView: it sets is_follow to "0", restores the follow icon and lowers the
        // global follow count by one.
        @Override
        public void handleSuccess(Object obj) {
            if (requestZanVideoBean != null) {
                requestZanVideoBean.is_follow = "0";
            }
            // This drawable is the same one initVideoView uses for is_follow "0", so icon and flag
            // stay in step.
            video_class_focus.setImageDrawable(ContextCompat.getDrawable(VideoClassDetailedActivity.this, R.drawable.attention));

            //更新用户 关注数
            AppConfig.sUserBean.follow_count = String.valueOf(Integer.parseInt(AppConfig.sUserBean.follow_count) - 1);

            // Here the globals are set before the broadcast, while followIView broadcasts first.
            // Listeners of code 104 see FOLOW already set only on this unfollow path.
            AppConfig.FOLOW = "NOFOLOW";
            AppConfig.USER_OTHER_ID = requestZanVideoBean.user_id;
            EventManager.post(104, AppConfig.sUserBean);
        }

        // Failure shows a toast and leaves is_follow at "1".
        @Override
        public void handleFailed(String info) {
            IMAppApplication.getInstance().showToastMsg(info);
        }
    };

    /**
     * 添加评论接口
     */
    private IView addCommentsIView = new IView() {
        // Runs after a comment is posted. It resets the input, throws away loaded comments and
        // reloads from page 1 so the new comment appears in server order.
        @Override
        public void handleSuccess(Object obj) {
            // Clears the reply target and prefix and toggles the soft keyboard.
            clearInitCommentView();

            // The list must be emptied before the request, because initComment reads total and
            // records only when this list is empty.
            defaultCommentBeanGroup.list.clear();
            curCommentPageIndex = 1;
            // The reply reaches commentsIView, which appends page 1 to the now empty list.
            mCommentOperPresenter.getComments(String.valueOf(curCommentPageIndex), zanVideoBean.share_id);


            // Redraws the emptied list right away. Comments reappear when the page-1 reply
            // arrives.
            commentRecyclerViewAdapter.notifyDataSetChanged();

        }

        // The input keeps its text on failure, so the user can send again.
        @Override
        public void handleFailed(String info) {
            IMAppApplication.getInstance().showToastMsg(info);

        }
    };

    /**
     * 初始化评论接口
     */
    private IView commentsIView = new IView() {
        // Passes every comment page reply, the first one and each later one, to initComment, which
        // appends it.
        @Override
        public void handleSuccess(Object obj) {
            // A null or empty group is allowed. initComment then adds nothing but still resets
            // isLoadMoreComment.
            final CommentBeanGroup commentBeanGroup = (CommentBeanGroup) obj;
            initComment(commentBeanGroup);
        }

        @Override
        public void handleFailed(String info) {
            // The page is rolled back and the flag cleared, so that the next scroll to the bottom
            // asks for the same page again.
            if (curCommentPageIndex > 1) {
                curCommentPageIndex--;
            }
            isLoadMoreComment = false;
        }
    };

    /**
     * 点赞初始化接口
     */
    private IView zanVideoUsersIView = new IView() {
        // Handles every liker-page reply, both the first compact load and the pages loaded in the
        // expanded panel.
        @Override
        public void handleSuccess(Object obj) {
            final UserBeanGroup userBeanGroup = (UserBeanGroup) obj;
            // expanType 2 means the expanded panel is open, and pages are appended to
            // moreUserBeanGroup there. A reply to page 1 sets the total and clears the old list.
            if (expanType == 2) {
                // An empty or missing page adds nothing in expanded mode, but initMoreUserView
                // still runs and shows the current list.
                if (userBeanGroup != null && userBeanGroup.list != null && userBeanGroup.list.size() > 0) {
                    if (curZanUsersPageIndex <= 1) {
                        // "total" must be a decimal string. Integer.parseInt throws on anything
                        // else.
                        totalZanUsersPage = Integer.parseInt(userBeanGroup.total);
                        moreUserBeanGroup.list.clear();
                    }
                    moreUserBeanGroup.list.addAll(userBeanGroup.list);
                }

                // Called after every reply in expanded mode, so the grid, the count text and
                // isLoadMore are refreshed even when nothing was added.
                initMoreUserView(moreUserBeanGroup);
            } else {
                // In compact mode only the first page is shown. Later pages are requested only
                // while the panel is expanded.
                initThumbHeaders(userBeanGroup);
            }

        }

        // Failures in compact mode are ignored. In expanded mode the page is rolled back so it can
        // be asked for again.
        @Override
        public void handleFailed(String info) {
            if (expanType == 2) {
                if (curZanUsersPageIndex > 1) {
                    curZanUsersPageIndex--;
                }
                isLoadMore = false;
            }
        }
    };


    /**
     * 获取分享视频信息接口
     */
    private IView IShareOperIView = new IView() {
        // Receives the server's copy of the video and fills the whole top part of the screen from
        // it.
        @Override
        public void handleSuccess(Object obj) {
            // This local shadows the field of the same name. initVideoView keeps it as
            // requestZanVideoBean, and the intent copy stays in zanVideoBean.
            final ZanVideoBean zanVideoBean = (ZanVideoBean) obj;
            initVideoView(zanVideoBean);
        }

        @Override
        public void handleFailed(String info) {
            IMAppApplication.getInstance().showToastMsg(info);
        }
    };


    //分享视频接口
    private IView shareVideoIView = new IView() {
        // Runs after the in-app share succeeds. It dismisses the dialog the share icon opened.
        @Override
        public void handleSuccess(Object obj) {
            showToastMsg("分享成功");
            // ishowDialog is assigned only when the custom share icon is tapped, which is the only
            // path to a shareVideo request.
            ishowDialog.dismiss();
        }

        @Override
        public void handleFailed(String info) {
            IMAppApplication.getInstance().showToastMsg(info);
        }
    };


    /**
     * 获取用户信息接口
     */
    private IView getUserInfoIView = new IView() {

        // Opens the tapped uploader's profile page with the returned user bean.
        @Override
        public void handleSuccess(Object obj) {
            UserBean userBean = (UserBean) obj;
            Bundle bd = new Bundle();

            // Adds the opened user id to the global AppConfig.LIST_USER_ID before the profile
            // starts.
            AppConfig.LIST_USER_ID.add(userBean.user_id);

            // FansPersonalPageActivity receives the bean under the key "FansInfos".
            bd.putSerializable("FansInfos", userBean);
            ActivityUtil.next(VideoClassDetailedActivity.this, FansPersonalPageActivity.class, bd, 0);
        }

        @Override
        public void handleFailed(String info) {
            // Uses Toast directly, unlike the other failure handlers that go through
            // IMAppApplication.
            Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT).show();

        }
    };


    @Override
    @TargetApi(16)
    protected void onCreate(Bundle savedInstanceState) {
        // The intent must carry a serializable ZanVideoBean under "VIDEO_INFO_DATA". initPresenter
        // reads its share_id and video_id at once.
        super.onCreate(savedInstanceState);
        CommonUtility.toActionBar(this);

        zanVideoBean = (ZanVideoBean) this.getIntent().getExtras().getSerializable("VIDEO_INFO_DATA");
        // The title is left empty. initViews then sets the header colours and the share icon.
        initTitleBar("");

        // Views are styled before initPresenter starts any request, so replies always arrive at
        // views that are already set up.
        initViews();

        initPresenter();


    }

    /**
     * 初始化Presenter
     */
    private void initPresenter() {


        //IShare
        mIShareOperPresenter = new IShareOperPresenter(IShareOperIView);
        // The first of three requests sent together: share info, likers page 1 and comments page
        // 1. Their replies may come back in any order.
        mIShareOperPresenter.getShareVideoInfo(AppConfig.sUserBean.user_token, zanVideoBean.share_id);


        // One presenter serves every liker request: the first load, the reload after a like, the
        // expand reload and loadMore pages.
        mVideoOperPresenter = new VideoOperPresenter(zanVideoUsersIView);


        //取消关注
        cancelFollowUserPresenter = new VipOperPresenter(cancelFollowUserIView);
        //关注
        mvipOperPresenter = new VipOperPresenter(followIView);


        //点赞用户列表
        mVideoOperPresenter.getZanUsers(String.valueOf(curZanUsersPageIndex), zanVideoBean.video_id);
        //分享
        shareVideoPresenter = new IShareOperPresenter(shareVideoIView);

        //评论支持
        mCommentOperPresenter = new CommentOperPresenter(commentsIView);
        // curCommentPageIndex is still 1 here, so this asks for the first comment page.
        mCommentOperPresenter.getComments(String.valueOf(curCommentPageIndex), zanVideoBean.share_id);

        //添加评论
        mCommentAddOperPresenter = new CommentOperPresenter(addCommentsIView);


        //点赞
        mVideoZanOperPresenter = new VideoOperPresenter(praiseIView);


    }

    /**
     * Styles the header and the uploader row. It uses no server data, so it can run before any
     * reply.
     */
    private void initViews() {
        // Clears the global follow marker for this screen. Only the follow and unfollow handlers
        // set it again.
        AppConfig.FOLOW = "";
        //头部
        RelativeLayout common_header_with_back_and_right = (RelativeLayout) findViewById(R.id.common_header_with_back_and_right);
        // The shared back-and-right header gets a transparent colour resource and white title
        // text.
        common_header_with_back_and_right.setBackgroundColor(getResources().getColor(R.color.black_00000000));


        RelativeLayout videoclass_listitem_header = (RelativeLayout) findViewById(R.id.videoclass_listitem_header);
        videoclass_listitem_header.setBackgroundColor(getResources().getColor(R.color.white_FFFFFF));

        header_textLeft.setTextColor(getResources().getColor(R.color.white_FFFFFF));

        //头部左
        back_logo.setImageDrawable(ContextCompat.getDrawable(VideoClassDetailedActivity.this, R.drawable.return_logo));

        video_class_search.setTextColor(getResources().getColor(R.color.gray_808080));
        video_class_date.setTextColor(getResources().getColor(R.color.gray_808080));
        video_class_name.setTextColor(getResources().getColor(R.color.gray_333333));

        // Hides head_view and removes its space from the layout.
        head_view.setVisibility(View.GONE);

        // The comment list's size changes as pages arrive, so it is not marked fixed size.
        comment_recyclerview.setHasFixedSize(false);
        comment_recyclerview.setItemAnimator(new DefaultItemAnimator());

        // Share icon shown to the left of the header's right text. Tapping it runs
        // clickHeaderRight_tv.
        Drawable drawable = getResources().getDrawable(R.drawable.share_1);
        //调用setCompoundDrawables时，必须调用Drawable.setBounds()方法,否则图片不显示
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

        // The bounds set just above give the drawable its intrinsic size. Without them
        // setCompoundDrawables draws nothing.
        headerRight_tv.setCompoundDrawables(drawable, null, null, null);


    }

    /**
     * Fills the uploader row, the player and the like and follow icons from the server copy. This
     * copy becomes the state that later taps check.
     */
    private void initVideoView(ZanVideoBean zanVideoBean) {

        // From this point praiseUser and followUser act. While this is still null, their taps do
        // nothing.
        requestZanVideoBean = zanVideoBean;
        //图像
        x.image().bind(video_class_head, requestZanVideoBean.user_image, IMAppApplication.getInstance().imageOptions);

        // Copied into a local so the click listener keeps this video's uploader id.
        final String userId = requestZanVideoBean.user_id;
        // The user id is captured when the view is bound. One presenter serves every tap, so
        // onDestroy releases the callback of each.
        video_class_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getUserInfoPresenter == null) {
                    getUserInfoPresenter = new VipOperPresenter(getUserInfoIView);
                }
                getUserInfoPresenter.getUserInfo(userId, AppConfig.sUserBean.user_token);
            }
        });

        video_class_name.setText(requestZanVideoBean.user_nick_name);
        video_class_date.setText(requestZanVideoBean.share_uptime);
        // Play count comes first with a fixed suffix: "12" becomes "12  观看".
        video_class_search.setText(requestZanVideoBean.video_play_count + "  " + "观看");
        video_class_brief.setText(requestZanVideoBean.video_name);



        // SCREEN_LAYOUT_NORMAL sets up the player inline rather than fullscreen. The video name is
        // its title.
        jcVideoPlayerStandardEx.setUp(requestZanVideoBean.video_url, JCVideoPlayer.SCREEN_LAYOUT_NORMAL, requestZanVideoBean.video_name);

        // Hands the player and the video to SaveUtils for play-record saving. onBackPressed calls
        // stopSaveRecored on the same singleton.
        SaveUtils.getInstance().SavePlayRecored(jcVideoPlayerStandardEx, requestZanVideoBean);
        x.image().bind(jcVideoPlayerStandardEx.thumbImageView, requestZanVideoBean.share_image);

        //是否点赞，0为未点赞
        if (zanVideoBean.is_zan.equals("0")) {
            video_class_praise.setImageDrawable(ContextCompat.getDrawable(VideoClassDetailedActivity.this, R.drawable.zambia_pinglun));

        } else {
            video_class_praise.setImageDrawable(ContextCompat.getDrawable(VideoClassDetailedActivity.this, R.drawable.yidian_icon));
        }


        // Only "0" shows the follow button. Any other value shows the followed icon.
        if (zanVideoBean.is_follow.equals("0")) {
            //关注
            video_class_focus.setImageDrawable(ContextCompat.getDrawable(VideoClassDetailedActivity.this, R.drawable.attention));

        } else {
            video_class_focus.setImageDrawable(ContextCompat.getDrawable(VideoClassDetailedActivity.this, R.drawable.guanzhu_icon));
        }

        // Runs last because it reads topics from requestZanVideoBean, assigned at the top of this
        // method.
        initTagCloudLayout();
    }


    /**
     * 初始化TagCloudLayout
     */
    private void initTagCloudLayout() {


        // When topics are missing or empty, no adapter is set, so the tag cloud keeps whatever it
        // had before.
        if (requestZanVideoBean != null && requestZanVideoBean.topics != null && requestZanVideoBean.topics.size() > 0) {
            TagBaseAdapter mAdapter = new TagBaseAdapter(VideoClassDetailedActivity.this, requestZanVideoBean.topics);

            tagcloudlayout_container.setAdapter(mAdapter);

        }


    }

    /**
     * Shows page 1 of likers as a compact row. An empty or missing result leaves the row, the
     * count and the page total unchanged.
     */
    private void initThumbHeaders(UserBeanGroup userBeanGroup) {
        if (userBeanGroup != null && userBeanGroup.list != null && userBeanGroup.list.size() > 0) {
            lessUserBeanGroup = userBeanGroup;
            moreUserBeanGroup = userBeanGroup;
            // Sets the page count that loadMore in the expanded grid checks against.
            totalZanUsersPage = Integer.parseInt(userBeanGroup.total);

            //少布局
            header_less_recyclerview.setLayoutManager(new StaggeredGridLayoutManager(8, StaggeredGridLayoutManager.VERTICAL));
            LessRecyclerViewAdapter adapter = new LessRecyclerViewAdapter(userBeanGroup.list);
            header_less_recyclerview.setAdapter(adapter);

            // Shows the number of likers on this page, not across all pages.
            thumb_count.setText(String.valueOf(userBeanGroup.list.size()));
        }
    }

    /**
     * Shows the expanded liker grid, used both when it is opened and after each new page is
     * appended.
     */
    private void initMoreUserView(UserBeanGroup userBeanGroup) {


        // INVISIBLE rather than GONE keeps the compact row's space, so the layout does not shift
        // while the panel is open.
        header_less_recyclerview.setVisibility(View.INVISIBLE);
        // Counts only loaded likers. Example: two loaded pages of 20 each read "40人点赞了这个视频".
        thumb_count.setText(userBeanGroup.list.size() + "人点赞了这个视频");

        if (moreRecyclerViewAdapter == null) {
            header_more_recyclerview.setLayoutManager(new StaggeredGridLayoutManager(6, StaggeredGridLayoutManager.VERTICAL));
            moreRecyclerViewAdapter = new MoreRecyclerViewAdapter(userBeanGroup.list);
            header_more_recyclerview.setAdapter(moreRecyclerViewAdapter);
            moreRecyclerViewAdapter.setRecyclerViewListener(new RecyclerViewListener() {
                @Override
                public void itemClick(int currPosition) {

                }

                @Override
                public void loadMore() {
                    // Example: with totalZanUsersPage 3 and page 1 shown, loadMore asks for page 2
                    // and then page 3. A further call only shows the toast.
                    if (curZanUsersPageIndex < totalZanUsersPage) {
                        curZanUsersPageIndex++;
                        mVideoOperPresenter.getZanUsers(String.valueOf(curZanUsersPageIndex), zanVideoBean.video_id);
                    } else {
                        IMAppApplication.getInstance().showToastMsg("没有更多数据");
                    }

                }
            });
        } else {
            // The adapter holds a list from an earlier call. setDatas hands it the current one,
            // which may be a new object after initThumbHeaders.
            moreRecyclerViewAdapter.setDatas(userBeanGroup.list);
        }

        // Clears the guard set in expanMore, so that another reload can be started.
        isLoadMore = false;
        animateOpen(linear_hidden);
        // The arrow is flipped only when page 1 is shown. Appending later pages leaves it as it
        // is.
        if (curZanUsersPageIndex <= 1) {
            animationIvOpen();
        }
    }


    /****************************************************************************************************
     * 动画
     ********************************************************************************************************/
    private int i;


    /**
     * Shows the hidden panel at once, without any animation.
     */
    private void animateOpen(View v) {
        v.setVisibility(View.VISIBLE);
    }

    /**
     * Rotates the arrow 180 degrees about its centre over 100 ms. setFillAfter keeps it flipped
     * after the animation ends.
     */
    private void animationIvOpen() {
        RotateAnimation animation =
                new RotateAnimation(0f, 180f,
                        Animation.RELATIVE_TO_SELF, (float) 0.5,
                        Animation.RELATIVE_TO_SELF, (float) 0.5);
        animation.setFillAfter(true);        // 设置保持动画最后的状态
        animation.setDuration(100);
        my_iv.startAnimation(animation);
    }

    /**
     * Reverse of animationIvOpen: from 180 back to 0 degrees, kept at 0 afterwards.
     */
    private void animationIvClose() {
        RotateAnimation animation =
                new RotateAnimation(180f, 0f,
                        Animation.RELATIVE_TO_SELF, (float) 0.5,
                        Animation.RELATIVE_TO_SELF, (float) 0.5);
        animation.setFillAfter(true);        // 设置保持动画最后的状态
        animation.setDuration(100);
        my_iv.startAnimation(animation);
    }

    /**
     * GONE removes the panel's space. expanMore checks that exact state to decide between opening
     * and closing.
     */
    private void animateClose(final View view) {
        view.setVisibility(View.GONE);
    }

    /**************************************************************************************************
     * 评论列表
     **************************************************************************************************/
    @TargetApi(23)
    private void initComment(CommentBeanGroup commentBeanGroup) {


        // Empty pages are skipped, but the adapter setup below still runs, so the list exists even
        // with no comments.
        if (commentBeanGroup != null && commentBeanGroup.list != null && commentBeanGroup.list.size() > 0) {
            // Only the first page after an empty list sets the page count and the "评论 " header.
            // Example: records "37" gives "评论 37".
            if (defaultCommentBeanGroup.list.size() <= 0) {
                totalCommentPage = Integer.parseInt(commentBeanGroup.total);
                tv_comments_count.setText("评论 " + commentBeanGroup.records);
            }

            defaultCommentBeanGroup.list.addAll(commentBeanGroup.list);
        }


        // On the first call it sets the layout manager, adapter and paging listener. Later calls
        // only hand over the list again.
        if (commentRecyclerViewAdapter == null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(VideoClassDetailedActivity.this, LinearLayoutManager.VERTICAL, false);
            comment_recyclerview.setLayoutManager(layoutManager);
            commentRecyclerViewAdapter = new CommentRecyclerViewAdapter(defaultCommentBeanGroup.list);

            //滑动到底部时加载下一页评论
            observableScrollView.setOnScrollToBottomLintener(new ObservableScrollView.OnScrollToBottomListener() {
                @Override
                public void onScrollBottomListener(boolean isBottom) {
                    // The isLoadMoreComment flag keeps repeated bottom events from requesting more
                    // than one page at a time. initComment or the failure handler clears it.
                    if (isBottom) {
                        if (curCommentPageIndex < totalCommentPage) {
                            if (!isLoadMoreComment) {
                                isLoadMoreComment = true;
                                curCommentPageIndex++;
                                mCommentOperPresenter.getComments(String.valueOf(curCommentPageIndex), zanVideoBean.share_id);
                            }
                        } else {
                            IMAppApplication.getInstance().showToastMsg("没有更多数据");
                        }

                    }
                }
            });
            comment_recyclerview.setAdapter(commentRecyclerViewAdapter);
            commentRecyclerViewAdapter.setRecyclerViewListener(new RecyclerViewListener() {
                @Override
                public void itemClick(int currPosition) {
                    // Tapping a comment starts a reply to its author.
                    initAddComment(currPosition);
                }

                @Override
                public void loadMore() {
                }
            });
        } else {
            commentRecyclerViewAdapter.setDatas(defaultCommentBeanGroup.list);
        }
        // Cleared after every reply, including empty ones, so the next bottom scroll can load
        // again.
        isLoadMoreComment = false;

    }

    /**
     * Prepares a reply: it saves the author's id, puts "回复@<nick>:" in the input and puts the
     * cursor at its end.
     */
    private void initAddComment(int currPosition) {
        comment_reply = defaultCommentBeanGroup.list.get(currPosition).user_id;
        comment_content_pre = "回复@" + defaultCommentBeanGroup.list.get(currPosition).user_nick_name + ":";
        msg_edittext.setText(comment_content_pre);
        //获得焦点
        msg_edittext.setSelection(msg_edittext.getText().length());
        msg_edittext.setFocusable(true);
        msg_edittext.setFocusableInTouchMode(true);
        msg_edittext.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) VideoClassDetailedActivity.this.
                getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput switches the keyboard's current state. It shows it only if it was
        // hidden.
        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    //初始化添加评论界面
    private void clearInitCommentView() {
        // Removing the reply id and prefix makes the next post a plain comment.
        comment_reply = "";
        comment_content_pre = "";
        msg_edittext.setText(comment_content_pre);
        msg_edittext.clearFocus();
        InputMethodManager inputManager = (InputMethodManager) VideoClassDetailedActivity.this.
                getSystemService(Context.INPUT_METHOD_SERVICE);
        // Same toggle as in initAddComment. It switches the keyboard's state rather than always
        // hiding it.
        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }


    /**
     * 事件
     */
    @Event(value = R.id.msg_edittext)
    private void click_send_msg(View view) {
        // Bound to clicks on the input field itself. A global user id of "0" goes to the login
        // screen instead of posting.
        if (AppConfig.sUserBean.user_id.equals("0")) {
            ActivityUtil.next(VideoClassDetailedActivity.this, LoginPopPagerActivity.class, null, 0, R.anim.alpha_anim_in, -1);
        } else {
            String msg = msg_edittext.getText().toString();
            if (TextUtils.isEmpty(msg)) {
                IMAppApplication.getInstance().showToastMsg("请输入评论");
            } else {
                // A message that is only the reply prefix is treated as empty.
                if (!TextUtils.isEmpty(comment_content_pre) && msg.equals(comment_content_pre)) {
                    IMAppApplication.getInstance().showToastMsg("请输入评论");
                } else {
                    // If the user deleted or changed the prefix, the reply target is dropped.
                    // Example: with prefix "回复@abc:", the text "hi" is posted as a plain comment.
                    if (!TextUtils.isEmpty(comment_content_pre) && msg.indexOf(comment_content_pre) == -1) {
                        comment_reply = "";
                    }
                    // The text is sent as typed, prefix included. addCommentsIView then reloads
                    // the comments.
                    mCommentAddOperPresenter.addComment(AppConfig.sUserBean.user_token, zanVideoBean.share_id, msg, comment_reply);
                }

            }
        }
    }


    /**
     * 关注用户
     *
     * @param view
     */
    @Event(value = R.id.video_class_focus)
    private void followUser(View view) {
        if (AppConfig.sUserBean.user_id.equals("0")) {
            ActivityUtil.next(VideoClassDetailedActivity.this, LoginPopPagerActivity.class, null, 0, R.anim.alpha_anim_in, -1);
        } else {
            // Only "1" and "0" lead to a request, and only after the server copy is loaded.
            // Unfollowing needs confirmation first.
            if (requestZanVideoBean != null && requestZanVideoBean.is_follow.equals("1")) {
                showOKCancleDialog("不在关注此人？", "提示", new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        cancelFollowUserPresenter.cancelFollowUser(AppConfig.sUserBean.user_token, requestZanVideoBean.user_id);
                        // The dialog closes right after the request is sent, before any reply.
                        dismissDiaglog();
                    }
                });

            } else if (requestZanVideoBean != null && requestZanVideoBean.is_follow.equals("0")) {
                mvipOperPresenter.followUser(AppConfig.sUserBean.user_token, requestZanVideoBean.user_id);
            }

        }
    }

    /**
     * 分享视频
     *
     * @param view
     */
    @Event(value = R.id.headerRight_tv)
    private void clickHeaderRight_tv(View view) {
        // Share needs a signed-in user. It passes the current user's nick name and the intent
        // copy's video fields.
        if (AppConfig.sUserBean.user_id.equals("0")) {
            ActivityUtil.next(VideoClassDetailedActivity.this, LoginPopPagerActivity.class, null, 0, R.anim.alpha_anim_in, -1);
        } else {
            //打开对话窗，谁谁谁分享了一个视频或自己输入的文字
            showShare(AppConfig.sUserBean.user_nick_name, zanVideoBean.video_name, zanVideoBean.share_image, zanVideoBean.security_code, zanVideoBean.video_id);
        }


    }


    @Event(value = R.id.ll_expan)
    private void expanMore(View view) {
        // The panel's visibility decides the direction: GONE opens it, anything else closes it.
        if (linear_hidden.getVisibility() == View.GONE) {
            expanType = 2;
            // On page 1 the group already loaded is shown. Otherwise likers are reloaded from page
            // 1, guarded by isLoadMore.
            if (curZanUsersPageIndex == 1 && moreUserBeanGroup != null) {
                initMoreUserView(moreUserBeanGroup);
            } else {
                if (!isLoadMore) {
                    isLoadMore = true;
                    curZanUsersPageIndex = 1;
                    mVideoOperPresenter.getZanUsers(String.valueOf(curZanUsersPageIndex), zanVideoBean.video_id);
                }

            }

        } else {
            // Going back to compact mode makes later liker replies update the compact row again.
            expanType = 1;
            if (lessUserBeanGroup != null) {
                // Restores the bare count of the compact page.
                thumb_count.setText(String.valueOf(lessUserBeanGroup.list.size()));
            }

            animateClose(linear_hidden);
            animationIvClose();
            header_less_recyclerview.setVisibility(View.VISIBLE);
        }
    }

    @Event(value = R.id.iv_praise)
    private void praiseUser(View view) {


        if (AppConfig.sUserBean.user_id.equals("0")) {
            ActivityUtil.next(VideoClassDetailedActivity.this, LoginPopPagerActivity.class, null, 0, R.anim.alpha_anim_in, -1);
        } else {
            // A like is sent unless the server copy says it is already liked. If info is not
            // loaded yet, a request is still sent.
            if (!(requestZanVideoBean != null && requestZanVideoBean.is_zan.equals("1"))) {
                mVideoZanOperPresenter.zanVideo(AppConfig.sUserBean.user_token, zanVideoBean.video_id);


            }
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Stops and releases every JCVideoPlayer whenever the activity leaves the foreground.
        JCVideoPlayer.releaseAllVideos();


    }

    @Override
    public void onBackPressed() {
        // Recording is stopped before the player sees the back press, even when the player handles
        // it.
        SaveUtils.getInstance().stopSaveRecored();
        // If the player handles the back press itself, the activity stays open.
        if (JCVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }


    /**
     * Opens the OnekeyShare panel for external platforms, built from security_code, plus a custom
     * icon for sharing inside the app.
     */
    private void showShare(String shareFromName, final String text, final String imgPath,
                           String security_code, final String video_id) {
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();

        // Turns off single sign-on when a platform asks for authorization.
        oks.disableSSOWhenAuthorize();

        // The title reads "<nick>分享了：". The title link, the content link and the site link all use
        // the same page built from security_code.
        oks.setTitle(shareFromName + "分享了：");
        oks.setTitleUrl("www.share-host.example/share.php?sc=" + security_code);
        oks.setText(text);
        oks.setImageUrl(imgPath);
        oks.setUrl("www.share-host.example/share.php?sc=" + security_code);
        oks.setSite(getString(R.string.app_name));

        oks.setSiteUrl("www.share-host.example/share.php?sc=" + security_code);

        // App icon and name used for the custom in-app share entry in the panel.
        Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        String label = getResources().getString(R.string.app_name);

        //自定义分享图标，点击后弹出站内分享对话框
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new dialog is built on each tap and stored in the field, so shareVideoIView
                // dismisses the most recent one.
                ishowDialog = ShareIshowDialog.createBuilder(VideoClassDetailedActivity.this).setIMG(imgPath);
                Window dialogWindow = ishowDialog.getWindow();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
                // Moves the dialog 400 px from its default position and stretches it to the full
                // display width.
                lp.y = -400; // 新位置Y坐标

                WindowManager m = getWindowManager();
                Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
                lp.width = d.getWidth(); // 宽度

                dialogWindow.setAttributes(lp);

                // Captured so the share button reads the text of this dialog, not one opened
                // later.
                final ShareIshowDialog finalIshowDialog = ishowDialog;

                ishowDialog.setShareOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String shareText = finalIshowDialog.getET_String();
                        // Typed text is sent when present. Otherwise the video name passed in as
                        // text is used.
                        if (!TextUtils.isEmpty(shareText))
                            shareVideoPresenter.shareVideo(AppConfig.sUserBean.user_token, null, shareText, video_id, imgPath, null);
                        else
                            shareVideoPresenter.shareVideo(AppConfig.sUserBean.user_token, null, text, video_id, imgPath, null);
                    }
                });
                ishowDialog.show();
            }
        };
        // Tapping this entry runs the listener above and opens the in-app share dialog.
        oks.setCustomerLogo(logo, label, listener);

        // Shows the share panel.
        oks.show(this);

    }


    @Override
    protected void onDestroy() {
        // Detaches the callback from each presenter that exists. getUserInfoPresenter stays null
        // unless the avatar was tapped.
        super.onDestroy();
        if (mCommentOperPresenter != null)
            mCommentOperPresenter.removeIView();
        if (mCommentAddOperPresenter != null)
            mCommentAddOperPresenter.removeIView();
        if (mVideoOperPresenter != null)
            mVideoOperPresenter.removeIView();
        if (mVideoZanOperPresenter != null)
            mVideoZanOperPresenter.removeIView();
        if (mIShareOperPresenter != null)
            mIShareOperPresenter.removeIView();
        if (shareVideoPresenter != null)
            shareVideoPresenter.removeIView();
        if (mvipOperPresenter != null)
            mvipOperPresenter.removeIView();
        if (cancelFollowUserPresenter != null)
            cancelFollowUserPresenter.removeIView();
        if (getUserInfoPresenter != null)
            getUserInfoPresenter.removeIView();
    }


}
