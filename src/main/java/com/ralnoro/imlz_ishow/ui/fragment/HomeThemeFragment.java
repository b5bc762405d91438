/*
 * Builds the video section's category tabs. It asks the theme presenter for the theme categories
 * and, on success, creates one HomeThemeCategoryFragment for each category, giving each its cat_id
 * under "position". These pages are shown in a ViewPager driven by a PagerSlidingTabStrip. While
 * its view exists, it is registered with EventManager and shows or hides a progress bar in
 * response to PostEvent codes 111 and 112.
 */
package com.ralnoro.imlz_ishow.ui.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.ralnoro.imlz_ishow.R;
import com.ralnoro.imlz_ishow.bean.Category;
import com.ralnoro.imlz_ishow.bean.PostEvent;
import com.ralnoro.imlz_ishow.bean.ThemeCatBean;
import com.ralnoro.imlz_ishow.bean.ThemeCatBeanGroup;
import com.ralnoro.imlz_ishow.presenter.ThemeOperPresenter;
import com.ralnoro.imlz_ishow.ui.adapter.CategoryAdapter;
import com.ralnoro.imlz_ishow.ui.adapter.ThemeCategoryListAdapter;
import com.ralnoro.imlz_ishow.ui.utils.EventManager;
import com.ralnoro.imlz_ishow.view.IView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_home_theme)
public class HomeThemeFragment extends BaseFragment  implements IView {

	@ViewInject(R.id.title)
	TextView tvtitle ;
	@ViewInject(R.id.tabs_theme_page)
	PagerSlidingTabStrip tabStrip;
	@ViewInject(R.id.vp_theme_categry)
	ViewPager viewPager;
	private CategoryAdapter adapter;
	@ViewInject(R.id.pb_progress)
	ProgressBar progressBar;
	
	/**
	 * Delivers the category list back to this fragment through handleSuccess.
	 */
	private ThemeOperPresenter mthemeOperPresenter = null;
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		EventManager.register(this);
		tvtitle.setText("视频");
		
		mthemeOperPresenter = new ThemeOperPresenter(this);
		mthemeOperPresenter.getThemeCats();
		
	}

	@Override
	public void handleSuccess(Object object) {
		ThemeCatBeanGroup themeCatBeanGroup = (ThemeCatBeanGroup)object;
		initThemeCatsView(themeCatBeanGroup);
	}

	/**
	 * A failed request builds no tabs, so the pager stays empty.
	 */
	@Override
	public void handleFailed(String msg) {
		
		
	}

	private void initThemeCatsView(ThemeCatBeanGroup themeCatBeanGroup) {
		
		// A null or empty category list is replaced by one default category with id "0", so a
		// successful result always yields at least one page.
		if(themeCatBeanGroup == null || themeCatBeanGroup.list.size() <=0){
			themeCatBeanGroup = new ThemeCatBeanGroup();
			ThemeCatBean themeCatBean = new ThemeCatBean();
			themeCatBean.cat_id = "0";
			themeCatBean.cat_name = "推荐";
			themeCatBean.cat_type = "0";
			themeCatBeanGroup.list.add(themeCatBean);
		}
		
		List<Category> list = new ArrayList<Category>();
        Category category;
        for (int i = 0; i < themeCatBeanGroup.list.size(); i++) {
            category = new Category();
            // Each page is a new fragment whose only argument is its category id.
            HomeThemeCategoryFragment fragment =  new HomeThemeCategoryFragment();
            Bundle b = new Bundle();
            b.putString("position", themeCatBeanGroup.list.get(i).cat_id);
    		fragment.setArguments(b);
    		category.title = themeCatBeanGroup.list.get(i).cat_name;
            category.fragment = fragment;
            list.add(category);
        }
        
        
        // The child fragment manager owns the page fragments, nesting them under this fragment.
        adapter = new CategoryAdapter(getChildFragmentManager(), getActivity(), list);
        viewPager.setAdapter(adapter);
		tabStrip.setViewPager(viewPager);
		tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// lastPosition is static and shared by every category page's adapter, so switching
				// pages starts it again from -1.
				ThemeCategoryListAdapter.lastPosition = -1;
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
		tabStrip.setOnTabReselectedListener(new PagerSlidingTabStrip.OnTabReselectedListener() {
			
			@Override
			public void onTabReselected(int position) {
				
			}
		});
		viewPager.setCurrentItem(0);//首次当前位置0
	}
	/**
	 * Code 111 carries a progress percentage as text: 40 shows the bar at 40, while 100 or more
	 * hides it. A non-numeric value throws NumberFormatException. Code 112 hides the bar, and
	 * other codes are ignored.
	 */
	public void onEventMainThread(PostEvent postEvent){
		if(postEvent.what == 111){
			int progress= Integer.parseInt(postEvent.object.toString());
			if(progressBar !=null){
				if(progress<100){
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(progress);
				}else{
					progressBar.setVisibility(View.GONE);
				}
			}
			
		}else if(postEvent.what == 112){
			if(progressBar !=null){
				progressBar.setVisibility(View.GONE);
			}
		}
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(mthemeOperPresenter != null){
			mthemeOperPresenter.removeIView();
		}
		// Pairs with the registration in onViewCreated, so events stop once the view is destroyed.
		EventManager.unregister(this);
	}
	
}
