/*
 * Shows one theme category as a pull-to-refresh list with an optional banner header, paging
 * through the themes for the category id passed in the "position" argument. Each load is a chain:
 * the banner request goes first, and its result, success or failure, rebuilds the header in
 * initBannerView. initBannerView then posts message 0 to the handler, and the handler asks the
 * theme presenter for page pageIndex; initThemesView appends that page and ends the refresh.
 * Pull-down restarts the chain from page 1, while pull-up skips the banner and requests the next
 * page directly. isrefresh is set before each request and cleared in initThemesView, so these
 * chains do not overlap.
 */
package com.ralnoro.imlz_ishow.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralnoro.imlz_ishow.IMAppApplication;
import com.ralnoro.imlz_ishow.R;
import com.ralnoro.imlz_ishow.bean.BannerBeanGroup;
import com.ralnoro.imlz_ishow.bean.ThemeBean;
import com.ralnoro.imlz_ishow.bean.ThemeBeanGroup;
import com.ralnoro.imlz_ishow.interfaces.CommonClickListener;
import com.ralnoro.imlz_ishow.presenter.BannerOPerPresenter;
import com.ralnoro.imlz_ishow.presenter.ThemeOperPresenter;
import com.ralnoro.imlz_ishow.ui.activity.theme.ThemeDetailActivity;
import com.ralnoro.imlz_ishow.ui.adapter.ThemeCategoryListAdapter;
import com.ralnoro.imlz_ishow.ui.utils.ActivityUtil;
import com.ralnoro.imlz_ishow.ui.widget.AutoADView;
import com.ralnoro.imlz_ishow.view.IView;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 视频专题
 *
 */

@ContentView(R.layout.fragment_theme_category_page)
public class HomeThemeCategoryFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener2 {

	@ViewInject(R.id.pull_refresh_list)
	PullToRefreshListView pullToRefreshListView;
	private ListView mlistView = null; 
	
	/**
	 * Holds every theme loaded so far across pages; the adapter and the item click handler read
	 * this same list, so it is cleared rather than replaced on reload.
	 */
	private ArrayList<ThemeBean> themeList = new ArrayList<ThemeBean>();
	private ThemeCategoryListAdapter mAdapter = null;
	
	private int pageIndex=1;//当前页
	/**
	 * Set from the first page's total only; while it is 0, pull-up reports that there is no more
	 * data.
	 */
	private int totalPageSize=0;//总页数
	private String mCat_id ;//分类id
	
	/**
	 * True from the moment a request is sent until its result is handled; pull gestures are
	 * ignored while it is set.
	 */
	private boolean isrefresh = false;
	
	private AutoADView adView;//轮播条
	private ThemeOperPresenter mthemeOperPresenter =null;
	private BannerOPerPresenter mBannerOPerPresenter = null;
	
	/**
	 * Both branches go on to initBannerView, so the theme list loads whether or not the banner
	 * does.
	 */
	private IView bannerIView = new IView() {

		@Override
		public void handleSuccess(Object object) {
			// Kept in the field so the list's item click handler can tell whether a banner header
			// is present.
			bannerBeanGroup = (BannerBeanGroup)object;
			//加载banner
			initBannerView(bannerBeanGroup);
		}

		@Override
		public void handleFailed(String msg) {
			// The header goes, so the click handler must no longer count it.
			bannerBeanGroup = null;
			//加载banner
			initBannerView(null);
			
		}
		
	};
	/**
	 * On failure, null is passed so that initThemesView still clears isrefresh and stops the pull
	 * indicator.
	 */
	private IView themeIView = new IView() {
		
		@Override
		public void handleSuccess(Object object) {
			ThemeBeanGroup themeBeanGroup = (ThemeBeanGroup)object;
			//初始化首页信息
			initThemesView(themeBeanGroup);
		}
		
		@Override
		public void handleFailed(String msg) {
			//初始化首页信息
			initThemesView(null);
			
			// A failed page steps pageIndex back so the next pull-up asks for that page again.
			if(pageIndex>1){
				pageIndex--;
			}
		}
	};
	private BannerBeanGroup bannerBeanGroup ;
	/**
	 * Bound to the looper of the thread that creates the fragment. Message 0 runs the theme
	 * request on a later turn of that looper, after the banner header has been rebuilt.
	 */
	private Handler handler = new Handler(){

			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
				switch(msg.what){
				case 0:
					mthemeOperPresenter.getThemes(String.valueOf(pageIndex), mCat_id);
					break;
				}
			}
	};
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// getArguments() must be non-null here; HomeThemeFragment fills "position" with the
		// category's cat_id.
		mCat_id = getArguments().getString("position");
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshListView.setScrollingWhileRefreshingEnabled(true);
		pullToRefreshListView.setOnRefreshListener(this);
		
		mlistView = pullToRefreshListView.getRefreshableView();
		// A page whose view is made again, after its tab or pager moved away, loads page 1 afresh.
		pageIndex=1;
		themeList.clear();
		// The adapter wraps themeList itself, but it is attached to the list only when the first
		// theme result arrives.
		mAdapter = new ThemeCategoryListAdapter(getActivity(), themeList);
		
		mBannerOPerPresenter = new BannerOPerPresenter(bannerIView);
		// Set before the first request so that a pull gesture during the initial load is ignored.
		isrefresh=true;
		mBannerOPerPresenter.getBanner("theme", mCat_id);
		
		// Created after the banner request is sent; it is first used when the handler delivers
		// message 0.
		mthemeOperPresenter = new ThemeOperPresenter(themeIView);
	}

	@Override
	public void onPullDownToRefresh(
			com.handmark.pulltorefresh.library.PullToRefreshBase refreshView) {
		
		if(!isrefresh){//防止连续刷新
			// Resets paging and empties the shown list at once; the banner reload then reloads
			// page 1 through the handler.
			pageIndex=1;
			themeList.clear();
			mAdapter.notifyDataSetChanged();
			// lastPosition is static, so this reset applies to every ThemeCategoryListAdapter.
			ThemeCategoryListAdapter.lastPosition = -1;
			isrefresh=true;
			mBannerOPerPresenter.getBanner("theme", mCat_id);
		}
	}

	@Override
	public void onPullUpToRefresh(
			com.handmark.pulltorefresh.library.PullToRefreshBase refreshView) {
		
		if(!isrefresh){//防止连续刷新
			isrefresh=true;
			// Example: with totalPageSize 3 and pageIndex 2 this requests page 3; at pageIndex 3,
			// or while totalPageSize is still 0, it falls through to the no-more branch.
			if(pageIndex < totalPageSize && totalPageSize >0){
				pageIndex++;
				mthemeOperPresenter.getThemes(String.valueOf(pageIndex), mCat_id);
			}else{//没有更多
				// No request is sent here, so the guard is cleared now instead of in
				// initThemesView.
				isrefresh=false;
				IMAppApplication.getInstance().showToastMsg("没有更多数据");
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						pullToRefreshListView.onRefreshComplete();
					}
				}, 10);
			}
		}
	}
	
	/**
	 * Any earlier banner header is removed before a new one is added, so the list holds at most
	 * one banner; a null or empty group leaves none. Either way, the theme request for pageIndex
	 * follows.
	 */
	private void initBannerView(BannerBeanGroup bannerBeanGroup) {
		if(adView != null){
			mlistView.removeHeaderView(adView);
		}
		
		if(bannerBeanGroup != null && bannerBeanGroup.list.size() != 0){
			adView = new AutoADView(getActivity());
			mlistView.addHeaderView(adView);
			adView.setCommonClickListener(new CommonClickListener() {

				@Override
				public void itemClick(int position) {
					// Only banners with a non-empty banner_link open a theme; the link becomes the
					// theme_id of a new ThemeBean with no other fields set.
					if(!TextUtils.isEmpty(bannerBeanGroup.list.get(position).banner_link)){
						ThemeBean themeBean = new ThemeBean();
						themeBean.theme_id = bannerBeanGroup.list.get(position).banner_link;
						goThemeDetail(themeBean);
						
					}
				}
				
			});
			adView.setADDatas(bannerBeanGroup);
		}
		handler.sendEmptyMessage(0);
	}
	
	/**
	 * A non-empty page is appended, and total is parsed only when pageIndex is 1; a non-numeric
	 * total throws NumberFormatException. A null or empty page keeps earlier pages, and attaches
	 * the adapter with an empty list only when nothing has been loaded yet.
	 */
	private void initThemesView(ThemeBeanGroup themeBeanGroup) {
		if(themeBeanGroup != null && themeBeanGroup.list.size() > 0){
			if(pageIndex == 1){
				totalPageSize = Integer.parseInt(themeBeanGroup.total);
			}
			themeList.addAll(themeBeanGroup.list);
			if(mlistView.getAdapter()== null){
				mlistView.setAdapter(mAdapter);
				mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if(position>=0){
							int pos ;
							// Offsets the header rows: without a banner, position 1 maps to
							// themeList index 0; with a banner, position 2 maps to index 0.
							if(bannerBeanGroup == null || bannerBeanGroup.list.size()==0){
								pos = position-1;
							}else{
								pos = position-2;
							}
							ThemeBean themeBean = themeList.get(pos);
							goThemeDetail(themeBean);
						}
					}
				});
			}
			mAdapter.setData(themeList);
		} else if(themeList == null ||themeList.size() <=0){
			if(themeList == null){
				themeList = new ArrayList<ThemeBean>();
			}
			if(mlistView.getAdapter()== null){
				mlistView.setAdapter(mAdapter);
			}
			mAdapter.setData(themeList);
		}
		
		// Every path ends here, so a failed or empty load still clears the guard and stops the
		// pull indicator.
		isrefresh = false;
		pullToRefreshListView.onRefreshComplete();
		
	}
	
	
	/**
	 * The category id travels under "position" and the theme travels as a Serializable under
	 * "THEME_INFO_DATA".
	 */
	private void goThemeDetail(ThemeBean themeBean){
		Bundle bd = new Bundle();
		bd.putString("position", mCat_id);
		bd.putSerializable("THEME_INFO_DATA", themeBean);
		ActivityUtil.next(getActivity(), ThemeDetailActivity.class,bd,0);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(mthemeOperPresenter != null){
			mthemeOperPresenter.removeIView();
		}
		if(mBannerOPerPresenter != null){
			mBannerOPerPresenter.removeIView();
		}
	}
	
}
