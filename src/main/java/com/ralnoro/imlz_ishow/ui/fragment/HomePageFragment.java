/*
 * Builds the home screen's tabbed category pager and shows download progress. On view creation it
 * asks IShareOperPresenter for the category list and passes itself as the IView. A success or
 * failure callback then runs initPageView, which makes one VideoListFragment per category and sets
 * a new CategoryAdapter on the ViewPager bound to the tab strip. When there are no categories, a
 * single fallback tab is used. Events 111 and 112 drive the progress bar, and onDestroyView
 * detaches the presenter and unregisters from EventManager.
 */
package com.ralnoro.imlz_ishow.ui.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;

import com.astuetz.PagerSlidingTabStrip;
import com.ralnoro.imlz_ishow.R;
import com.ralnoro.imlz_ishow.bean.Category;
import com.ralnoro.imlz_ishow.bean.PostEvent;
import com.ralnoro.imlz_ishow.bean.ThemeCatBean;
import com.ralnoro.imlz_ishow.bean.ThemeCatBeanGroup;
import com.ralnoro.imlz_ishow.presenter.IShareOperPresenter;
import com.ralnoro.imlz_ishow.ui.adapter.CategoryAdapter;
import com.ralnoro.imlz_ishow.ui.adapter.VideoListAdapter;
import com.ralnoro.imlz_ishow.ui.utils.EventManager;
import com.ralnoro.imlz_ishow.view.IView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_home_page)
public class HomePageFragment extends BaseFragment implements IView {
    @ViewInject(R.id.tabs_main_page)
    PagerSlidingTabStrip tabStrip;
    @ViewInject(R.id.vp_main_categry)
    ViewPager viewPager;
    @ViewInject(R.id.pb_progress)
    ProgressBar progressBar;

    private CategoryAdapter adapter;

    private IShareOperPresenter mIShareOperPresenter = null;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventManager.register(this);
        mIShareOperPresenter = new IShareOperPresenter(this);
        mIShareOperPresenter.getShareCats();
    }

    @Override
    public void handleSuccess(Object object) {
        // Any other result type is ignored, so no pages are built for it.
        if (object instanceof ThemeCatBeanGroup) {
            ThemeCatBeanGroup themeCatBeanGroup = (ThemeCatBeanGroup) object;
            initPageView(themeCatBeanGroup);
        }
    }

    @Override
    public void handleFailed(String msg) {
        // On failure the pager still gets a single fallback tab instead of staying empty.
        initPageView(null);
    }

    private void initPageView(ThemeCatBeanGroup themeCatBeanGroup) {
        // A null group or an empty list is replaced by one "热门" category with cat_id "0" and
        // cat_type "0".
        if (themeCatBeanGroup == null || themeCatBeanGroup.list.size() <= 0) {
            themeCatBeanGroup = new ThemeCatBeanGroup();
            ThemeCatBean themeCatBean = new ThemeCatBean();
            themeCatBean.cat_id = "0";
            themeCatBean.cat_name = "热门";
            themeCatBean.cat_type = "0";
            themeCatBeanGroup.list.add(themeCatBean);
        }
        List<Category> list = new ArrayList<>();
        for (int i = 0; i < themeCatBeanGroup.list.size(); i++) {
            Category category = new Category();
            VideoListFragment fragment = new VideoListFragment();
            Bundle b = new Bundle();
            // The "position" argument carries the category's cat_id, not its index. A category
            // with cat_id "5" in the third tab gets "5".
            b.putString("position", themeCatBeanGroup.list.get(i).cat_id);
            fragment.setArguments(b);
            category.title = themeCatBeanGroup.list.get(i).cat_name;
            category.fragment = fragment;
            list.add(category);
        }
        // A fresh adapter is built on each call and uses this fragment's child fragment manager.
        adapter = new CategoryAdapter(getChildFragmentManager(), getActivity(), list);
        viewPager.setAdapter(adapter);
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The shared static VideoListAdapter.lastPosition is reset to -1 whenever another
                // tab becomes selected.
                VideoListAdapter.lastPosition = -1;//切换页面时把播放位置置为初始值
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
        // Each rebuild returns the pager to the first tab.
        viewPager.setCurrentItem(0);
    }

    public void onEventMainThread(PostEvent event) {
        if (event.what == 111) {//收到下载进度的事件
            // Same rule as the profile screen: values below 100 show the bar at that value, and
            // 100 or more hides it. A non-integer payload makes parseInt throw.
            int progress = Integer.parseInt(event.object.toString());
            if (progressBar != null) {
                if (progress < 100) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(progress);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }
        } else if (event.what == 112) {//下载错误
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter is created in onViewCreated, so this null check only matters if that
        // method never ran.
        if (mIShareOperPresenter != null) {
            mIShareOperPresenter.removeIView();
        }
        EventManager.unregister(this);
    }
}
