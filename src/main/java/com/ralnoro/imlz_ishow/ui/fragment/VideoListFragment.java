/*
 * Shows one video category as a pull-to-refresh staggered grid of shared videos, with an optional
 * banner header and a search bar that opens the search page. Loading follows a banner-then-list
 * chain: the banner result, success or failure, rebuilds the header in initBannerView.
 * initBannerView posts message 0 to the handler, which asks IShareOperPresenter for page pageIndex
 * of the category. initVideosView appends each page and clears isrefresh, the guard that drops
 * pull gestures while a request is pending. The rotating loader starts with the first load and
 * stops when any video result, success or failure, arrives.
 */
package com.ralnoro.imlz_ishow.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ralnoro.imlz_ishow.IMAppApplication;
import com.ralnoro.imlz_ishow.R;
import com.ralnoro.imlz_ishow.bean.BannerBeanGroup;
import com.ralnoro.imlz_ishow.bean.ZanVideoBean;
import com.ralnoro.imlz_ishow.bean.ZanVideoBeanGroup;
import com.ralnoro.imlz_ishow.interfaces.CommonClickListener;
import com.ralnoro.imlz_ishow.presenter.BannerOPerPresenter;
import com.ralnoro.imlz_ishow.presenter.IShareOperPresenter;
import com.ralnoro.imlz_ishow.ui.activity.personal.SearchPageActivity;
import com.ralnoro.imlz_ishow.ui.activity.personal.VideoClassificationActivity;
import com.ralnoro.imlz_ishow.ui.adapter.VideoListAdapter;
import com.ralnoro.imlz_ishow.ui.utils.ActivityUtil;
import com.ralnoro.imlz_ishow.ui.widget.AutoADView;
import com.ralnoro.imlz_ishow.ui.widget.PullToRefreshStaggeredGridView;
import com.ralnoro.imlz_ishow.view.IView;
import com.victor.loading.rotate.RotateLoading;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 视频列表页
 *
 */
@ContentView(R.layout.fragment_video_list)
public class VideoListFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener2<StaggeredGridView> {
	
	@ViewInject(R.id.pull_grid_view)
	PullToRefreshStaggeredGridView mPullToRefreshStaggerdGridView;
	/**
	 * The grid inside the pull-to-refresh wrapper; banner headers are added to it, and the click
	 * handler subtracts its header count.
	 */
	private StaggeredGridView staggeredGridView;
	private VideoListAdapter mAdapter;
	/**
	 * All videos loaded so far across pages; it is cleared rather than replaced, so the adapter
	 * keeps reading the same list.
	 */
	private List<ZanVideoBean> videosList = new ArrayList<ZanVideoBean>();
	private int pageIndex=1;//当前页
	/**
	 * Parsed from the first page's total; while it is 0, pull-up reports that there is no more
	 * data.
	 */
	private int totalPageSize=0;//总页数
	private String mCat_id ;//分类id
	@ViewInject(R.id.main_rotateloading)
	RotateLoading main_rotateloading;
	@ViewInject(R.id.tv_search_tip)
	TextView tv_search_tip;
	@ViewInject(R.id.ll_search_view)
	LinearLayout ll_search_view;
	
	private AutoADView adView;//轮播条
	private BannerOPerPresenter mBannerOPerPresenter = null;
	private IShareOperPresenter mIShareOperPresenter = null;

	/**
	 * True while a banner or video request is pending; cleared only in initVideosView, or when
	 * pull-up has nothing to load.
	 */
	private boolean isrefresh = false;
	
	/**
	 * Both branches go to initBannerView, so the video list loads whether or not the banner does.
	 */
	private IView bannerIView = new IView() {

		@Override
		public void handleSuccess(Object object) {
			BannerBeanGroup bannerBeanGroup = (BannerBeanGroup)object;
			//加载banner
			initBannerView(bannerBeanGroup);
		}

		@Override
		public void handleFailed(String msg) {
			//加载banner
			initBannerView(null);
			
		}
		
	};
	/**
	 * On failure the message is shown as a toast, and null is passed so initVideosView still ends
	 * the refresh. pageIndex then steps back, so the next pull-up asks for the failed page again.
	 */
	private IView videosIView = new IView() {
		
		@Override
		public void handleSuccess(Object object) {
			ZanVideoBeanGroup zanVideoBeanGroup = (ZanVideoBeanGroup)object;
			//初始化首页信息
			initVideosView(zanVideoBeanGroup);
			main_rotateloading.stop();
		}
		
		@Override
		public void handleFailed(String msg) {
			IMAppApplication.getInstance().showToastMsg(msg);
			//初始化首页信息
			initVideosView(null);
			main_rotateloading.stop();
			if(pageIndex>1){
				pageIndex--;
			}
		}
	};
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// The category id from the "position" argument; the banner is requested with type "home"
		// and this id.
		mCat_id = getArguments().getString("position");
		
		tv_search_tip.setText("大家都在搜:"+"微微一笑很倾城");
		
		mPullToRefreshStaggerdGridView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshStaggerdGridView.setScrollingWhileRefreshingEnabled(true);
		mPullToRefreshStaggerdGridView.setOnRefreshListener(this);
		
		staggeredGridView = mPullToRefreshStaggerdGridView.getRefreshableView();
		// A page whose view is made again, after its tab or pager moved away, loads page 1 afresh.
		pageIndex=1;
		videosList.clear();
		// The adapter wraps videosList, but it is attached to the grid only when the first video
		// result arrives.
		mAdapter = new VideoListAdapter(getActivity(), videosList);
		
		main_rotateloading.start();
		
		mBannerOPerPresenter = new BannerOPerPresenter(bannerIView);
		// Set before the first request so that pull gestures during the initial load are ignored.
		isrefresh=true;
		mBannerOPerPresenter.getBanner("home", mCat_id);
		// Created after the banner request is sent; it is first used when the handler delivers
		// message 0.
		mIShareOperPresenter = new IShareOperPresenter(videosIView);
	}

	/**
	 * Bound by the xUtils Event annotation to clicks on the search bar.
	 */
	@Event(value = { R.id.ll_search_view })
	private void clickLl_Search_View(View v) {
		
		ActivityUtil.next(getActivity(), SearchPageActivity.class);
		
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
		if(!isrefresh){//防止连续刷新
			// Resets paging and clears the grid at once; the banner reload then reloads page 1
			// through the handler.
			pageIndex=1;
			videosList.clear();
			mAdapter.notifyDataSetChanged();
			isrefresh=true;
			mBannerOPerPresenter.getBanner("home", mCat_id);
			// lastPosition is static, so this reset applies to every VideoListAdapter.
			VideoListAdapter.lastPosition = -1;
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
		if(!isrefresh){//防止连续刷新
			isrefresh=true;
			// Example: with totalPageSize 4 and pageIndex 3 this requests page 4; at pageIndex 4,
			// or while totalPageSize is 0, it reports that there is no more data.
			if(pageIndex < totalPageSize && totalPageSize >0){
				pageIndex++;
				mIShareOperPresenter.getShareVideos(String.valueOf(pageIndex), mCat_id);
			}else{//没有更多
				// No request is sent, so the guard and the pull indicator are cleared here instead
				// of in initVideosView.
				isrefresh=false;
				mPullToRefreshStaggerdGridView.onRefreshComplete();
				IMAppApplication.getInstance().showToastMsg("没有更多数据");
			}
		}
	}
	
	/**
	 * Any earlier banner header is removed before a new one is added, so the grid holds at most
	 * one banner; a null or empty group leaves none. Either way, the handler is then told to load
	 * page pageIndex.
	 */
	private void initBannerView(BannerBeanGroup bannerBeanGroup) {
		if(adView != null){
			staggeredGridView.removeHeaderView(adView);
		}
		
		if(bannerBeanGroup != null && bannerBeanGroup.list.size() != 0){
			adView = new AutoADView(getActivity());
			staggeredGridView.addHeaderView(adView);
			adView.setCommonClickListener(new CommonClickListener() {

				@Override
				public void itemClick(int position) {
					// Only banners with a non-empty banner_link open a video; the link becomes the
					// share_id of an otherwise empty ZanVideoBean.
					if(!TextUtils.isEmpty(bannerBeanGroup.list.get(position).banner_link)){
						ZanVideoBean zanVideoBean = new ZanVideoBean();
						zanVideoBean.share_id = bannerBeanGroup.list.get(position).banner_link;
						goVideoClassification(zanVideoBean);
						
					}
				}
				
			});
			adView.setADDatas(bannerBeanGroup);
		}
		handler.sendEmptyMessage(0);
	}
	
	private void initVideosView(ZanVideoBeanGroup zanVideoBeanGroup) {
		// A non-empty page is appended, and total is parsed only for page 1; a non-numeric total
		// throws NumberFormatException. A null or empty page keeps earlier pages, and attaches the
		// adapter with an empty list only when nothing has been loaded yet.
		if(zanVideoBeanGroup != null && zanVideoBeanGroup.list.size() > 0){
			if(pageIndex == 1){
				totalPageSize = Integer.parseInt(zanVideoBeanGroup.total);
			}
			videosList.addAll(zanVideoBeanGroup.list);
			// The adapter and click listener are attached once, on the first non-empty result.
			if(staggeredGridView.getAdapter()== null){
				staggeredGridView.setAdapter(mAdapter);
				staggeredGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if(position>=staggeredGridView.getHeaderViewsCount()){
							// The header count is taken off the clicked position; a tap on the
							// banner header opens no video. With one banner header, position 1 is
							// videosList index 0.
							int pos = position-staggeredGridView.getHeaderViewsCount();
							ZanVideoBean zanVideoBean = videosList.get(pos);
							goVideoClassification(zanVideoBean);
						}
					}
				});
			}
			mAdapter.setData(videosList);
		} else if(videosList == null ||videosList.size() <=0){
			if(videosList == null){
				videosList = new ArrayList<ZanVideoBean>();
			}
			if(staggeredGridView.getAdapter()== null){
				staggeredGridView.setAdapter(mAdapter);
			}
			mAdapter.setData(videosList);
		}
		// Every path ends here, so a failed or empty load still clears the guard and stops the
		// pull indicator.
		isrefresh = false;
		mPullToRefreshStaggerdGridView.onRefreshComplete();
	}
	
	
	/**
	 * Passes the category id, the video under "VIDEO_INFO_DATA" and the source tag "HOME_CATEGORY"
	 * to the classification page.
	 */
	private void goVideoClassification(ZanVideoBean zanVideoBean){
		Bundle bd = new Bundle();
		bd.putString("position", mCat_id);
		bd.putSerializable("VIDEO_INFO_DATA", zanVideoBean);
		bd.putString("PERSONAL_FANS_FROM_TYPE", "HOME_CATEGORY");
		ActivityUtil.next(getActivity(), VideoClassificationActivity.class,bd,0);
	}
	
	/**
	 * Calls removeIView on each presenter that was created, since the views their callbacks update
	 * are gone.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(mBannerOPerPresenter != null){
			mBannerOPerPresenter.removeIView();
		}
		if(mIShareOperPresenter != null){
			mIShareOperPresenter.removeIView();
		}
	}
	
	/**
	 * Although declared last, it is initialized with the other fields when the fragment is
	 * constructed, before onViewCreated runs. It uses the creating thread's looper, and message 0
	 * runs the video request on a later turn of that looper.
	 */
	private Handler handler = new Handler(){

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch(msg.what){
			case 0:
				mIShareOperPresenter.getShareVideos(String.valueOf(pageIndex), mCat_id);
				break;
			}
		}
	};
}
