/*
 * Shows the logged-in user's profile page: the header is filled from AppConfig.sUserBean, and a
 * pull-to-refresh staggered grid lists that user's shared videos, loaded page by page through
 * getUserSharePresenter. Pull-down reloads page 1, and pull-up asks for the next page while
 * pageIndex is below totalPageSize; the isrefresh flag allows one list request at a time. Results
 * reach getUserShareIView, which passes them to initVideosView to replace or extend videosList and
 * to clear isrefresh. A deletion goes through delShareVideoIView, which removes the chosen item
 * only after the server confirms. Profile changes arrive as PostEvent messages between the
 * EventManager register in onCreate and unregister in onDestroy.
 */
package com.ralnoro.imlz_ishow.ui.activity.personal;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ralnoro.imlz_ishow.IMAppApplication;
import com.ralnoro.imlz_ishow.R;
import com.ralnoro.imlz_ishow.bean.PostEvent;
import com.ralnoro.imlz_ishow.bean.UserBean;
import com.ralnoro.imlz_ishow.bean.ZanVideoBean;
import com.ralnoro.imlz_ishow.bean.ZanVideoBeanGroup;
import com.ralnoro.imlz_ishow.config.AppConfig;
import com.ralnoro.imlz_ishow.interfaces.CommonClickListener;
import com.ralnoro.imlz_ishow.presenter.IShareOperPresenter;
import com.ralnoro.imlz_ishow.presenter.VipOperPresenter;
import com.ralnoro.imlz_ishow.ui.activity.BaseActivity;
import com.ralnoro.imlz_ishow.ui.adapter.VideoListAdapter;
import com.ralnoro.imlz_ishow.ui.utils.ActivityUtil;
import com.ralnoro.imlz_ishow.ui.utils.CommonUtility;
import com.ralnoro.imlz_ishow.ui.utils.EventManager;
import com.ralnoro.imlz_ishow.ui.utils.LogTool;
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
 * 个人主页
 */
@ContentView(R.layout.activity_personal_page)
public class PersonalPageActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<StaggeredGridView>
{

	// 获取该用户的所有视频分享
	private VipOperPresenter getUserSharePresenter = null;
	private IShareOperPresenter delShareVideoPresenter = null;

	/**
	 * Page 1 clears and replaces videosList in initVideosView, and any later page is appended to
	 * it.
	 */
	private int pageIndex = 1;// 页码
	/**
	 * handleFailed restores this value only when the failed request was for page 1.
	 */
	private int lastPageIndex = 1;// 下拉刷新前的页码，刷新失败时还原
	/**
	 * Parsed from the group's total on each non-empty page-1 response; while it is 0, pull-up
	 * never sends a request.
	 */
	private int totalPageSize = 0;
	/**
	 * True while a list request is pending; the pull handlers set it, and initVideosView clears it
	 * on both the success and the failure path.
	 */
	private boolean isrefresh = false;
	private VideoListAdapter mAdapter = null;
	/**
	 * Shared by the adapter and by the item and delete click handlers, which index into it by grid
	 * position.
	 */
	private List<ZanVideoBean> videosList = new ArrayList<ZanVideoBean>();
	private ZanVideoBeanGroup zanVideoBeanGroup = null;
	private StaggeredGridView staggeredGridView;
	/**
	 * Holds the item confirmed in the dialog until delShareVideoIView removes it from videosList.
	 */
	private ZanVideoBean deleteVideoBean;
	@ViewInject(R.id.ci_avatar)
	CircleImageView circleImageView;
	@ViewInject(R.id.pull_grid_view)
	PullToRefreshStaggeredGridView mPullToRefreshStaggerdGridView;
	@ViewInject(R.id.person_setup_ll)
	LinearLayout person_setup_ll;
	@ViewInject(R.id.llfans_box)
	LinearLayout llfans_box;
	@ViewInject(R.id.llflow_box)
	LinearLayout llflow_box;
	@ViewInject(R.id.header_personal)
	RelativeLayout header_personal;
	@ViewInject(R.id.personal_fans_count)
	TextView tv_fans_count;
	@ViewInject(R.id.personal_flow_count)
	TextView tv_flow_count;
	@ViewInject(R.id.tv_username)
	TextView tv_username;
	@ViewInject(R.id.tv_userlogon)
	TextView tv_userlogon;
	// 个人主页视频数
	@ViewInject(R.id.tv_video_count)
	TextView tv_video_count;
	@ViewInject(R.id.rel_gone)
	RelativeLayout rel_gone;
	@ViewInject(R.id.title)
	TextView tvtitle;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Paired with the unregister in onDestroy; onEventMainThread receives the profile updates.
		EventManager.register(this);

		CommonUtility.toActionBar(this);

		// 获取该用户的所有视频分享
		getUserSharePresenter = new VipOperPresenter(getUserShareIView);

		// 删除视频
		delShareVideoPresenter = new IShareOperPresenter(delShareVideoIView);

		initTitleBar("个人主页");

		header_personal.setBackgroundColor(Color.parseColor("#00000000"));
		mPullToRefreshStaggerdGridView
				.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		// This later call overrides PULL_FROM_START, so both pull-down and pull-up are active.
		mPullToRefreshStaggerdGridView.setMode(PullToRefreshBase.Mode.BOTH);

		mPullToRefreshStaggerdGridView
				.setScrollingWhileRefreshingEnabled(true);

		mPullToRefreshStaggerdGridView.setOnRefreshListener(this);

		// The inner grid is what receives the adapter and the item click listener in
		// initVideosView.
		staggeredGridView = mPullToRefreshStaggerdGridView.getRefreshableView();

		// Must run after both presenters exist, because init sends the first page request.
		init();

	}

	/**
	 * 初始所用数据..
	 */
	private void init()
	{
		tv_fans_count.setText(AppConfig.sUserBean.fans_count);
		tv_flow_count.setText(AppConfig.sUserBean.follow_count);
		// 设置头像
		x.image().bind(circleImageView, AppConfig.sUserBean.user_image);

		tv_username.setText(AppConfig.sUserBean.user_nick_name);

		if (TextUtils.isEmpty(AppConfig.sUserBean.user_signature))
		{
			tv_userlogon.setText("Ta很懒什么也没有说~");
		}
		else
		{
			tv_userlogon.setText(AppConfig.sUserBean.user_signature);
		}

		// The adapter wraps the shared list now but is attached to the grid only in
		// initVideosView.
		mAdapter = new VideoListAdapter(this, videosList);
		getUserSharePresenter.getUserShare(AppConfig.sUserBean.user_id,
				AppConfig.sUserBean.user_token, String.valueOf(pageIndex));// 获取该用户的所有视频分享

	}

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<StaggeredGridView> refreshView)
	{
		// A pull while a request is pending sends nothing.
		if (!isrefresh)
		{
			// 列表保留到第1页返回后再替换
			lastPageIndex = pageIndex;
			pageIndex = 1;
			isrefresh = true;
			VideoListAdapter.lastPosition = -1;
			getUserSharePresenter.getUserShare(AppConfig.sUserBean.user_id,
					AppConfig.sUserBean.user_token, String.valueOf(pageIndex));// 获取该用户的所有视频分享

		}

		// Runs even when a request was just sent, so the indicator closes at once rather than
		// waiting for the response.
		mPullToRefreshStaggerdGridView.onRefreshComplete();
	}

	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<StaggeredGridView> refreshView)
	{
		if (!isrefresh)
		{
			isrefresh = true;
			// Example: with totalPageSize 3 and pageIndex 3, no request is sent and the toast is
			// shown; before any data has loaded, totalPageSize is 0 and this branch is skipped.
			if (pageIndex < totalPageSize && totalPageSize > 0)
			{
				pageIndex++;
				getUserSharePresenter.getUserShare(AppConfig.sUserBean.user_id,
						AppConfig.sUserBean.user_token, String.valueOf(pageIndex));// 获取该用户的所有视频分享

			}
			else
			{
				// The flag is cleared here because no response will reach initVideosView to clear
				// it.
				isrefresh = false;
				mPullToRefreshStaggerdGridView.onRefreshComplete();
				IMAppApplication.getInstance().showToastMsg("没有更多数据");
			}
		}
	}

	// ////////////////////////////////////////////////////////////////////
	// //////////////////////////////// 15.click ev
	// ////////////////////////////////////////////////////////////////////

	@Event(R.id.llflow_box)
	private void clickFlowBox(View view)
	{
		Bundle bd = new Bundle();
		AppConfig.USER_ID = AppConfig.sUserBean.user_id;
		bd.putString("PERSONAL_FANS_FROM_TYPE",
				"PERSONAL_FANS_FROM_TYPE_MY_FLOW");
		ActivityUtil.next(this, FansPageActivity.class, bd, 0);
	}

	@Event(R.id.llfans_box)
	private void clickFansBox(View view)
	{
		Bundle bd = new Bundle();
		AppConfig.USER_ID = AppConfig.sUserBean.user_id;
		bd.putString("PERSONAL_FANS_FROM_TYPE",
				"PERSONAL_FANS_FROM_TYPE_FLOW_ME");
		ActivityUtil.next(this, FansPageActivity.class, bd, 0);
	}

	@Event(R.id.person_setup_ll)
	private void clickPersonSetup(View view)
	{
		Bundle bd = new Bundle();
		AppConfig.USER_ID = AppConfig.sUserBean.user_id;
		ActivityUtil.next(this, PersonSetupPageActivity.class, bd, 0);
	}

	// ////////////////////////////////////////////////////////////////////
	// //////////////////////////////// 16.VIEW
	// ////////////////////////////////////////////////////////////////////

	// 返回视频列表显示接口
	private IView getUserShareIView = new IView()
	{
		@Override
		public void handleSuccess(Object object)
		{
			ZanVideoBeanGroup zanVideoBeanGroup = (ZanVideoBeanGroup) object;
			// 视频数量
			tv_video_count.setText(zanVideoBeanGroup.records);
			// An empty first page shows the rel_gone view and hides the grid; initVideosView still
			// runs so isrefresh is cleared and the refresh ends.
			if (zanVideoBeanGroup.list.size() == 0 && pageIndex == 1)
			{
				rel_gone.setVisibility(View.VISIBLE);
				mPullToRefreshStaggerdGridView.setVisibility(View.GONE);
				initVideosView(zanVideoBeanGroup);
			}
			else
			{
				rel_gone.setVisibility(View.GONE);
				mPullToRefreshStaggerdGridView.setVisibility(View.VISIBLE);
				// Each item in the page is marked with this owner type before it joins videosList.
				for (int i = 0; i < zanVideoBeanGroup.list.size(); i++)
				{
					zanVideoBeanGroup.list.get(i).share_video_owner_type = "PERSONAL_DELETE_LINEARLAYOUT";
				}
				initVideosView(zanVideoBeanGroup);

			}

		}

		@Override
		public void handleFailed(String msg)
		{
			showToastMsg(msg);
			// Passing null skips the list update but still clears isrefresh and ends the refresh.
			initVideosView(null);
			// Example: a pull-up that fails on page 3 steps back to 2, while a failed pull-down
			// restores the page saved in onPullDownToRefresh.
			if (pageIndex > 1)
			{
				pageIndex--;
			}
			else
			{
				pageIndex = lastPageIndex;
			}
		}
	};

	// 删除视频接口
	private IView delShareVideoIView = new IView()
	{
		@Override
		public void handleSuccess(Object object)
		{
			// 2、删除集合中的数据
			videosList.remove(deleteVideoBean);
			// 3、刷新界面
			mAdapter.setData(videosList);
			// 删除接口 视频数量 -1
			tv_video_count.setText((Integer.valueOf(tv_video_count.getText()
					.toString()) - 1) + "");
			// Only when is_share is "0" is the global video_count lowered and event 104 posted
			// with the user bean; in this activity, event 104 updates the follow count text.
			if (deleteVideoBean.is_share.equals("0"))
			{
				AppConfig.sUserBean.video_count = String.valueOf(Integer
						.parseInt(AppConfig.sUserBean.video_count) - 1);
				EventManager.post(104, AppConfig.sUserBean);
			}
		}

		@Override
		public void handleFailed(String msg)
		{
			showToastMsg(msg);
		}
	};

	// 该用户视频列表
	private void initVideosView(ZanVideoBeanGroup zanVideoBeanGroup)
	{
		if (zanVideoBeanGroup != null && zanVideoBeanGroup.list.size() > 0)
		{
			if (pageIndex == 1)
			{
				// The total is read only from page 1, and the clear happens only then, so a
				// pull-down keeps the old items on screen until the new page 1 arrives.
				totalPageSize = Integer.parseInt(zanVideoBeanGroup.total);
				videosList.clear();
			}
			videosList.addAll(zanVideoBeanGroup.list);
			// 删除
			mAdapter.setDeleteVideo(new CommonClickListener()
			{
				@Override
				public void itemClick(final int position)
				{
					showOKCancleDialog("确定删除该视频?", "提示",
							new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									// 1、删除接口（成功后再删除集合中的数据）
									deleteVideoBean = videosList.get(position);
									delShareVideoPresenter.delShareVideo(
											AppConfig.sUserBean.user_token,
											deleteVideoBean.share_id);

									dismissDiaglog();

								}
							});

				}
			});
			// 只在第1页设置适配器，加载更多时保持滚动位置
			if (pageIndex == 1)
			{
				staggeredGridView.setAdapter(mAdapter);
			}

			// 回传对象
			staggeredGridView
					.setOnItemClickListener(new AdapterView.OnItemClickListener()
					{
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id)
						{
							Bundle bd = new Bundle();
							bd.putSerializable(
									"VIDEO_INFO_DATA",
									videosList
											.get(position));
							ActivityUtil
									.next(PersonalPageActivity.this,
											VideoClassDetailedActivity.class,
											bd, 0);
						}
					});

			// Pushes the combined list to the adapter after the page has been merged in.
			mAdapter.setData(videosList);

		}
		else if (videosList == null || videosList.size() <= 0)
		{
			if (videosList == null)
			{
				videosList = new ArrayList<ZanVideoBean>();
			}
			staggeredGridView.setAdapter(mAdapter);
			mAdapter.setData(videosList);
		}
		// Reached on every path, so no response leaves isrefresh stuck at true.
		isrefresh = false;
		mPullToRefreshStaggerdGridView.onRefreshComplete();
	}

	public void onEventMainThread(PostEvent postEvent)
	{
		LogTool.d("TestActivity postEvent:" + postEvent.what + " postEvent:"
				+ postEvent.object);

		final UserBean bean = (UserBean) postEvent.object;
		// Event 103 refreshes the name, signature and avatar from the posted bean; event 104
		// refreshes only the follow count.
		if (postEvent.what == 103)
		{
			tv_username.setText(bean.user_nick_name);
			if (!TextUtils.isEmpty(bean.user_signature))
			{
				tv_userlogon.setText(bean.user_signature);
			}
			else
			{
				tv_userlogon.setText("Ta很懒什么都没有说~");
			}
			x.image().bind(circleImageView, bean.user_image,
					IMAppApplication.getInstance().imageOptions);
		}

		// 设置关注数量
		if (postEvent.what == 104)
		{
			tv_flow_count.setText(bean.follow_count);
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// 获取该用户的所有视频分享
		if (getUserSharePresenter != null)
		{
			// Both presenters are released from their views here, matching their creation in
			// onCreate.
			getUserSharePresenter.removeIView();
		}
		// 删除视频
		if (delShareVideoPresenter != null)
		{
			delShareVideoPresenter.removeIView();
		}
		EventManager.unregister(this);
	}
}
