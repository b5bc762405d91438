/*
 * Shows another user's profile: their follow and fan counts, name and signature, a follow button,
 * and a paged staggered grid of the videos they shared. onCreate creates five VipOperPresenter
 * objects, each tied to its own IView callback. init reads the UserBean and sends the
 * follow-count, fan-count and first share-page requests. Pull gestures move pageIndex and the
 * isrefresh lock. Share replies pass through getUserShareIView into initVideosView, which fills
 * videosList and releases the lock. Follow taps change the icon and is_follow at once, and the
 * follow callbacks then update the global count or undo the change. The AppConfig.LIST_USER_ID
 * stack is read in onRestart and popped in onBackPressed.
 */
package com.ralnoro.imlz_ishow.ui.activity.personal;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.etsy.android.grid.StaggeredGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ralnoro.imlz_ishow.IMAppApplication;
import com.ralnoro.imlz_ishow.R;
import com.ralnoro.imlz_ishow.bean.UserBean;
import com.ralnoro.imlz_ishow.bean.UserBeanGroup;
import com.ralnoro.imlz_ishow.bean.ZanVideoBean;
import com.ralnoro.imlz_ishow.bean.ZanVideoBeanGroup;
import com.ralnoro.imlz_ishow.config.AppConfig;
import com.ralnoro.imlz_ishow.presenter.VipOperPresenter;
import com.ralnoro.imlz_ishow.ui.activity.BaseActivity;
import com.ralnoro.imlz_ishow.ui.adapter.VideoListAdapter;
import com.ralnoro.imlz_ishow.ui.utils.ActivityUtil;
import com.ralnoro.imlz_ishow.ui.utils.CommonUtility;
import com.ralnoro.imlz_ishow.ui.utils.EventManager;
import com.ralnoro.imlz_ishow.ui.widget.CircleImageView;
import com.ralnoro.imlz_ishow.ui.widget.PullToRefreshStaggeredGridView;
import com.ralnoro.imlz_ishow.view.IView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 其他人的个人主页
 */
@ContentView(R.layout.activity_personal_page)
public class FansPersonalPageActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<StaggeredGridView>{

	@ViewInject(R.id.personal_fans_count)
	TextView tv_fans_count;
	@ViewInject(R.id.personal_flow_count)
	TextView tv_flow_count;
	@ViewInject(R.id.tv_username)
	TextView tv_username;
	@ViewInject(R.id.tv_userlogon)
	TextView tv_userlogon;
	@ViewInject(R.id.tv_video_count)
	TextView tv_video_count;
	@ViewInject(R.id.ci_avatar)
	CircleImageView circleImageView;
	@ViewInject(R.id.person_setup_ll)
	LinearLayout person_setup_ll;
	@ViewInject(R.id.header_personal)
	RelativeLayout header_personal;
	@ViewInject(R.id.title)
	TextView tvtitle;
	@ViewInject(R.id.llfans_box)
	LinearLayout llfans_box;
	@ViewInject(R.id.llflow_box)
	LinearLayout llflow_box;
	@ViewInject(R.id.pull_grid_view)
	PullToRefreshStaggeredGridView mPullToRefreshStaggerdGridView;
	@ViewInject(R.id.rel_gone)
	RelativeLayout rel_gone;
	@ViewInject(R.id.follow_icon)
	ImageView follow_icon;

	/**
	 * Each presenter gets its own IView, so the reply to each request kind lands in its own
	 * handler and they do not get mixed up.
	 */
	private VipOperPresenter getUserSharePresenter = null;
	private VipOperPresenter getUserFollowPresenter = null;
	private VipOperPresenter getUserFansPresenter = null;
	private VipOperPresenter cancelFollowUserPresenter = null;
	private VipOperPresenter followUserPresenter = null;
	
	/**
	 * Page number of the share request sent last, starting at 1; failed replies roll it back in
	 * getUserShareIView.handleFailed.
	 */
	private int pageIndex = 1;
	/** The page index before a pull-down, put back when the pull-down fails, as the rows then stay. */
	private int lastPageIndex = 1;
	/**
	 * Stays 0 until a non-empty page 1 arrives, and while it is 0 a pull-up sends no request.
	 */
	private int totalPageSize = 0;
	
	/**
	 * Set just before a pull sends a share request and cleared in initVideosView, so at most one
	 * pull request is pending at a time.
	 */
	private boolean isrefresh = false; //下拉刷新是否繁忙
	/**
	 * The same list object is handed to the adapter and read by the item-click listener, so
	 * positions in the grid match indexes here.
	 */
	private List<ZanVideoBean> videosList = new ArrayList<ZanVideoBean>(); //所有分享视频
	private VideoListAdapter mAdapter = null;
	private UserBean mUserBean = null;
	private ZanVideoBeanGroup zanVideoBeanGroup = null;
	private StaggeredGridView staggeredGridView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		CommonUtility.toActionBar(this);
		
		// The presenters must exist before init(), which calls three of them straight away.
		getUserSharePresenter = new VipOperPresenter(getUserShareIView);
		getUserFollowPresenter = new VipOperPresenter(
				getUserFollowIView);
		getUserFansPresenter = new VipOperPresenter(getUserFansIView);
		cancelFollowUserPresenter = new VipOperPresenter(
				cancelFollowUserIView);
		followUserPresenter = new VipOperPresenter(followUserIView);
		
		// 设置上下拉刷新监听事件
		mPullToRefreshStaggerdGridView
				.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		/**
		 * 这里设置上下拉加载
		 */
		mPullToRefreshStaggerdGridView.setMode(PullToRefreshBase.Mode.BOTH);
		// With BOTH modes active, a pull from the top calls onPullDownToRefresh and a pull from
		// the bottom calls onPullUpToRefresh.
		mPullToRefreshStaggerdGridView
				.setScrollingWhileRefreshingEnabled(true);
		mPullToRefreshStaggerdGridView.setOnRefreshListener(this);
		// The inner grid is kept so initVideosView can set the adapter and the click listener once
		// data arrives.
		staggeredGridView = mPullToRefreshStaggerdGridView.getRefreshableView();
		
		init();
		initTitleBar("个人主页");
	}

	/**
	 * Needs the intent extra "FansInfos" holding a UserBean with user_id, user_signature and
	 * is_follow set; any of these being null throws here.
	 */
	private void init() {
		/** 接收传入的用户信息 */
		mUserBean = (UserBean) this.getIntent().getSerializableExtra("FansInfos");
		// The follow and fan requests pass a null token and ask for the same page as the share
		// list, since only the records count of each reply is shown.
		getUserFollowPresenter.getUserFollow(mUserBean.user_id,
				null, String.valueOf(pageIndex));
		getUserFansPresenter.getUserFans(mUserBean.user_id, null,
				String.valueOf(pageIndex));
	
		// Makes the header background fully transparent (alpha 00).
		header_personal.setBackgroundColor(Color.parseColor("#00000000"));
		//设置用户头像
		x.image().bind(circleImageView, mUserBean.user_image,IMAppApplication.getInstance().imageOptions);
		//用户名
		tv_username.setText(mUserBean.user_nick_name);
		//用户简介
		if (!mUserBean.user_signature.equals("")) {
			
			// An empty signature shows a placeholder line instead.
			tv_userlogon.setText(mUserBean.user_signature);
		} else {

			tv_userlogon.setText("Ta很懒什么都没有说~");
		}
		/** 如果已经关注了，就关注字样取消，没关注，就加关注字样*/
		if (mUserBean.is_follow.equals("1")&& !(mUserBean.user_id.equals(AppConfig.sUserBean.user_id))) {		

			// The icon is shown only when viewing someone else and is_follow is "1" or "0"; on
			// your own profile it is hidden, and any other value leaves it as the layout sets it.
			follow_icon.setVisibility(View.VISIBLE);
			follow_icon.setImageDrawable(ContextCompat.getDrawable(
					getApplicationContext(),
					R.drawable.already_concerned)); 
			// The listener reads is_follow again on each tap, so after a toggle the same listener
			// handles the other direction.
			follow_icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
				// An own user_id of "0" opens LoginPopPagerActivity and sends no follow request.
				if(AppConfig.sUserBean.user_id.equals("0"))
				{
					ActivityUtil.next(FansPersonalPageActivity.this, LoginPopPagerActivity.class, null, 0,R.anim.alpha_anim_in, -1);
	
				}else
				{
					
					if (mUserBean.is_follow.equals("1")) {
						
						// Unfollowing asks for confirmation first, while following happens on a
						// single tap.
						showOKCancleDialog("不再关注此人？", "提示", new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// The icon and flag change before the server answers. A failed
								// request puts them back.
								follow_icon.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),R.drawable.follow_icon));
								dismissDiaglog();
								cancelFollowUserPresenter.cancelFollowUser(AppConfig.sUserBean.user_token,mUserBean.user_id);
								mUserBean.is_follow = "0";
							}
						});
					}else
					{
						follow_icon.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),
								R.drawable.already_concerned));
						followUserPresenter.followUser(AppConfig.sUserBean.user_token,mUserBean.user_id);
						mUserBean.is_follow = "1";
					}
				}
				}
			});

		}else if (mUserBean.is_follow.equals("0")&& !(mUserBean.user_id.equals(AppConfig.sUserBean.user_id))){
						
			// Same toggle as above for a user who starts out not followed; the icon starts as
			// follow_icon.
			follow_icon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(AppConfig.sUserBean.user_id.equals("0"))
					{
						ActivityUtil.next(FansPersonalPageActivity.this, LoginPopPagerActivity.class, null, 0,R.anim.alpha_anim_in, -1);
						
					}else
					{
						if (mUserBean.is_follow.equals("0")) {
							follow_icon.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),
									R.drawable.already_concerned));
							followUserPresenter.followUser(AppConfig.sUserBean.user_token,mUserBean.user_id);
							mUserBean.is_follow = "1";
						}else
						{
							showOKCancleDialog("不再关注此人？", "提示", new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									follow_icon.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),
											R.drawable.follow_icon));
									dismissDiaglog();
									cancelFollowUserPresenter.cancelFollowUser(AppConfig.sUserBean.user_token,mUserBean.user_id);
									mUserBean.is_follow = "0";
								}
							});
						}
					}
					}
			});
			follow_icon.setVisibility(View.VISIBLE);
			follow_icon.setImageDrawable(ContextCompat.getDrawable(
					getApplicationContext(), R.drawable.follow_icon));
		}else if(mUserBean.user_id.equals(AppConfig.sUserBean.user_id))
		{
			// On your own profile the icon is hidden and has no listener.
			follow_icon.setVisibility(View.GONE);
		}
		//adapter
		mAdapter = new VideoListAdapter(FansPersonalPageActivity.this,videosList);
		// This first share request sends a null token, while pull requests send
		// mUserBean.user_token.
		getUserSharePresenter.getUserShare(mUserBean.user_id, null,
				String.valueOf(pageIndex));
	}

	/**
	 * 下拉刷新
	 * 
	 */
	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<StaggeredGridView> refreshView) {
		// Pull-down restarts at page 1, unless a request is still pending; the loaded videos stay
		// until the page-1 reply replaces them. onRefreshComplete runs at once in both cases.
		if (!isrefresh) { // 刷新数据
			// 设置页面编号
			lastPageIndex = pageIndex;
			pageIndex = 1;
			isrefresh = true;// 改变状态
			getUserSharePresenter.getUserShare(mUserBean.user_id,
					mUserBean.user_token, String.valueOf(pageIndex));// 加载UserShare
		}
		mPullToRefreshStaggerdGridView.onRefreshComplete();
	}

	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<StaggeredGridView> refreshView) {
		// A pull made while a request is still pending is ignored; initVideosView clears the lock
		// when the reply comes back.
		if (!isrefresh) {
			isrefresh = true;
			// Example: with total 3, pulls fetch pages 2 and 3. After that no request is sent.
			if (pageIndex < totalPageSize && totalPageSize > 0) {
				pageIndex++;
				getUserSharePresenter.getUserShare(mUserBean.user_id,
						mUserBean.user_token, String.valueOf(pageIndex));
			} else {
				// After the last page: unlocks pulls and shows "没有更多数据".
				isrefresh = false;
				mPullToRefreshStaggerdGridView.onRefreshComplete();
				IMAppApplication.getInstance().showToastMsg("没有更多数据");
			}
		}
	}
	/**
	 * 关注
	 */
	@Event(value = { R.id.llflow_box })
	private void clickFlowBox(View view) {
		// The bundle carries only the list-type key, not the viewed user's id.
		Bundle bd = new Bundle();
		bd.putString("PERSONAL_FANS_FROM_TYPE",
				"PERSONAL_FANS_FROM_TYPE_FANS_MY_FLOW");
		ActivityUtil.next(FansPersonalPageActivity.this, FansPageActivity.class, bd, 0);
	}

	/**
	 * 粉丝
	 */
	@Event(value = { R.id.llfans_box })
	private void clickFansBox(View view) {
		// Same as clickFlowBox, with the fans list type.
		Bundle bd = new Bundle();
		bd.putString("PERSONAL_FANS_FROM_TYPE",
				"PERSONAL_FANS_FROM_TYPE_FANS_FLOW_ME");
		ActivityUtil.next(FansPersonalPageActivity.this, FansPageActivity.class, bd, 0);
	}

	/**
	 * 设置
	 */
	@Event(value = { R.id.person_setup_ll })
	private void clickPersonSetup(View view) {
		Bundle bd = new Bundle();
		// The viewed user's bean is passed on so the setup page can show their profile.
		bd.putSerializable("userBean", mUserBean);
		// PersonSetupPageActivity shows the profile read-only unless USER_ID is the own id.
		AppConfig.USER_ID = mUserBean.user_id;
		ActivityUtil.next(FansPersonalPageActivity.this,PersonSetupPageActivity.class, bd, 0);
	}

	// 分享视频IView
	private IView getUserShareIView = new IView() {

		@Override
		public void handleSuccess(Object object) {

			// This local variable hides the field of the same name, so the field is not set here.
			ZanVideoBeanGroup zanVideoBeanGroup = (ZanVideoBeanGroup) object;
			// The header's video count comes from records, which is refreshed on every share page.
			tv_video_count.setText(zanVideoBeanGroup.records);
			// An empty first page swaps the grid for the rel_gone placeholder; an empty later page
			// leaves the videos shown.
			if(zanVideoBeanGroup.list.size()==0 && pageIndex == 1)
			{
				// Only an empty page 1 hides the grid; a later non-empty page 1 from a pull-down
				// sets rel_gone back to GONE but does not show the grid again.
				rel_gone.setVisibility(View.VISIBLE);
				mPullToRefreshStaggerdGridView.setVisibility(View.GONE);
				initVideosView(zanVideoBeanGroup);
			}else {
				rel_gone.setVisibility(View.GONE);
				initVideosView(zanVideoBeanGroup);
			}	
		}

		@Override
		public void handleFailed(String msg) {
			showToastMsg(msg);
			// Passing null only unlocks pulls and ends the refresh animation. Rolling pageIndex
			// back lets the next pull-up ask for the same page again; a failed pull-down goes
			// back to the pages still shown.
			initVideosView(null);
			// Example: a failed pull-up for page 3 sets pageIndex back to 2, so the next pull-up
			// asks for 3 again; a failed pull-down with lastPageIndex 2 restores 2.
			if (pageIndex > 1) {
				pageIndex--;
			} else {
				pageIndex = lastPageIndex;
			}
		}
	};
	
	// 初始化分享视频数据
	private void initVideosView(ZanVideoBeanGroup zanVideoBeanGroup) {
		/**
		 * 处理加载到的数据
		 */
		
		if (zanVideoBeanGroup != null && zanVideoBeanGroup.list.size() > 0) {
			// 得到的总页数
			if (pageIndex == 1) {
				// The page count is taken from page 1 only. A non-numeric total throws
				// NumberFormatException. Page 1 replaces the videos shown.
				totalPageSize = Integer.parseInt(zanVideoBeanGroup.total);
				videosList.clear();
			}
			// Later pages are appended to the end, so the grid grows in page order as long as
			// replies arrive in the order they were sent.
			videosList.addAll(zanVideoBeanGroup.list);
			// The adapter is set on page 1, so later pages keep the scroll position; the click
			// listener is set again after every page. Positions index straight into videosList.
			if (pageIndex == 1) {
				staggeredGridView.setAdapter(mAdapter);
			}
			/**
			 * 等待数据加载完后，在添加监听事件
			 * 
			 */
			staggeredGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The clicked video bean is passed to the detail page under "VIDEO_INFO_DATA".
					Bundle bd = new Bundle();
					bd.putSerializable("VIDEO_INFO_DATA",
							videosList.get(position));
					ActivityUtil.next(FansPersonalPageActivity.this, VideoClassDetailedActivity.class, bd, 0);
				}
			});
			// 更新数据
			mAdapter.setData(videosList);
			/**
			 * 判断到没有数据的
			 */
		} else if (videosList == null || videosList.size() <= 0){
			// This runs for a null or empty reply only while nothing is shown yet; with videos
			// already shown, neither branch runs and only the lock is released.
			if (videosList == null) {
				videosList = new ArrayList<ZanVideoBean>();
			}
			staggeredGridView.setAdapter(mAdapter);
			mAdapter.setData(videosList);
		}
		
		// Runs on every path, including a null group from handleFailed, so a failed request never
		// leaves pulls locked.
		isrefresh = false;
		mPullToRefreshStaggerdGridView.onRefreshComplete();
	}

	// 关注人IView
	private IView getUserFollowIView = new IView() {

		@Override
		public void handleSuccess(Object object) {
			// Only the follow total is used; the list inside the group is ignored.
			UserBeanGroup userBeanGroup = (UserBeanGroup) object;
			tv_flow_count.setText(userBeanGroup.records);

		}

		@Override
		public void handleFailed(String msg) {
			// The fan-count and follow-count handlers show their errors with a plain Toast, while
			// the others use showToastMsg.
			Toast.makeText(FansPersonalPageActivity.this, msg, Toast.LENGTH_SHORT).show();
		}
	};

	// 粉丝IView
	private IView getUserFansIView = new IView() {

		@Override
		public void handleSuccess(Object object) {
			UserBeanGroup userBeanGroup = (UserBeanGroup) object;
			tv_fans_count.setText(userBeanGroup.records);

		}

		@Override
		public void handleFailed(String msg) {
			Toast.makeText(FansPersonalPageActivity.this, msg, Toast.LENGTH_SHORT).show();
		}
	};
	// 取消关注IView
	private IView cancelFollowUserIView = new IView() {

		@Override
		public void handleSuccess(Object object) {
			
			// The global follow_count is a String, so it is parsed, lowered by one and written
			// back; a non-numeric value throws NumberFormatException.
			AppConfig.sUserBean.follow_count =  String.valueOf(Integer.parseInt(AppConfig.sUserBean.follow_count)-1);
			// Both events carry the updated global AppConfig.sUserBean so that other screens can
			// refresh.
			EventManager.post(104, AppConfig.sUserBean);
			EventManager.post(109, AppConfig.sUserBean);
		}

		@Override
		public void handleFailed(String msg) {
			showToastMsg(msg);
			// Puts back the followed state that the tap had set before the request was sent.
			follow_icon.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.already_concerned));
			mUserBean.is_follow = "1";
		}
	};

	// 关注人
	private IView followUserIView = new IView() {

		@Override
		public void handleSuccess(Object object) {
			
			// Same as in the unfollow handler, but raises follow_count by one, e.g. "12" becomes
			// "13".
			AppConfig.sUserBean.follow_count =  String.valueOf(Integer.parseInt(AppConfig.sUserBean.follow_count)+1);
			EventManager.post(104, AppConfig.sUserBean);
			EventManager.post(109, AppConfig.sUserBean);
		}

		@Override
		public void handleFailed(String msg) {
			showToastMsg(msg);
			// Puts back the not-followed state that the tap had set before the request was sent.
			follow_icon.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.follow_icon));
			mUserBean.is_follow = "0";
		}
	};
	
	//关注人更新UI
	@Override
	protected void onRestart() {
		super.onRestart();
		// Because && short-circuits, get() reads the last entry of LIST_USER_ID only when the
		// FOLOW value matches. The entry stays: onBackPressed pops it when this page is left.
		// An empty list throws here.
		if(AppConfig.FOLOW.equals("FOLOW")&&AppConfig.USER_OTHER_ID.equals(AppConfig.LIST_USER_ID.get(AppConfig.LIST_USER_ID.size()-1)))
		{
			// Applies a follow change made on another page, but only when USER_OTHER_ID matches
			// the top entry of LIST_USER_ID, so only the matching profile page updates.
			follow_icon.setImageDrawable(ContextCompat.getDrawable(
					getApplicationContext(),
					R.drawable.already_concerned));
			mUserBean.is_follow = "1";
		}
		// The same check for NOFOLOW, which sets the icon and flag back to not followed.
		if(AppConfig.FOLOW.equals("NOFOLOW")&&AppConfig.USER_OTHER_ID.equals(AppConfig.LIST_USER_ID.get(AppConfig.LIST_USER_ID.size()-1)))
		{
			follow_icon.setImageDrawable(ContextCompat.getDrawable(
					getApplicationContext(),
					R.drawable.follow_icon));
			mUserBean.is_follow = "0";

		}
		
	}
	@Override
	public void onBackPressed() {
		// The top LIST_USER_ID entry is popped after the page is finished; the size check below
		// skips this when the list is empty.
		super.onBackPressed();
		if(AppConfig.LIST_USER_ID.size()!=0)
		{
	        AppConfig.LIST_USER_ID.remove(AppConfig.LIST_USER_ID.size() - 1);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each presenter is detached from its IView when the page is destroyed.
		if (getUserSharePresenter != null) {
			getUserSharePresenter.removeIView();
		}
		if (getUserFollowPresenter != null) {
			getUserFollowPresenter.removeIView();
		}
		if (getUserFansPresenter != null) {
			getUserFansPresenter.removeIView();
		}
		if (cancelFollowUserPresenter != null) {
			cancelFollowUserPresenter.removeIView();
		}
		if (followUserPresenter != null) {
			followUserPresenter.removeIView();
		}
	
	}
}
