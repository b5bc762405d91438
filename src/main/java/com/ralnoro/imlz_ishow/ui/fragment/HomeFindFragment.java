/*
 * Builds the topic screen. It asks TopicsOperPresenter for topic categories and turns the answer
 * into one tab with a HomeFindCategoryFragment for each category, passing that category's cat_id
 * under "position". When the request fails or returns no categories, a single default category
 * with id "0" is shown instead. From onViewCreated to onDestroyView the fragment is registered
 * with EventManager, and it uses PostEvent messages to drive a progress bar.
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
import com.ralnoro.imlz_ishow.presenter.TopicsOperPresenter;
import com.ralnoro.imlz_ishow.ui.adapter.CategoryAdapter;
import com.ralnoro.imlz_ishow.ui.adapter.FindCategoryListAdapter;
import com.ralnoro.imlz_ishow.ui.utils.EventManager;
import com.ralnoro.imlz_ishow.view.IView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_home_find)
public class HomeFindFragment  extends BaseFragment implements IView{
    //发现页面

    @ViewInject(R.id.title)
    TextView tvtitle;

    @ViewInject(R.id.tabs_find_page)
    PagerSlidingTabStrip tabStrip;//tab

    @ViewInject(R.id.vp_find_categry)
    ViewPager viewPager;

    @ViewInject(R.id.pb_progress)
    ProgressBar progressBar;

    private CategoryAdapter adapter;//适配器

    private TopicsOperPresenter mTopicsOperPresenter=null;


    public HomeFindFragment() {
        // Required empty public constructor
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Registered here and unregistered in onDestroyView, so each created view has one matching
        // registration.
        EventManager.register(this);

        tvtitle.setText("话题");

        mTopicsOperPresenter=new TopicsOperPresenter(this);
        mTopicsOperPresenter.getTopicCats();//获取话题分类
    }

    @Override
    public void handleSuccess(Object object) {
        // Answers of any other type are ignored, and the pager is left without an adapter.
        if(object instanceof ThemeCatBeanGroup)
        {
            ThemeCatBeanGroup themeCatBeanGroup=(ThemeCatBeanGroup)object;
            initPageView(themeCatBeanGroup);
        }
    }

    @Override
    public void handleFailed(String msg) {
        initPageView(null);
    }



    private  void initPageView(ThemeCatBeanGroup themeCatBeanGroup){
        // A failed call arrives as null and is treated the same as an empty list.
        if((themeCatBeanGroup==null)||(themeCatBeanGroup.list.size()<=0))
        {
            themeCatBeanGroup=new ThemeCatBeanGroup();
            ThemeCatBean themeCatBean=new ThemeCatBean();
            themeCatBean.cat_id="0";
            themeCatBean.cat_name="热门";
            themeCatBean.cat_type="0";
            themeCatBeanGroup.list.add(themeCatBean);
        }
        List<Category> list = new ArrayList<>();
        for (int i = 0; i < themeCatBeanGroup.list.size(); i++) {
            Category category = new Category();
            HomeFindCategoryFragment fragment = new HomeFindCategoryFragment();
            Bundle b = new Bundle();
            // The child fragment reads this id back under the same "position" key.
            b.putString("position", themeCatBeanGroup.list.get(i).cat_id );
            fragment.setArguments(b);//绑定参数进去
            category.title = themeCatBeanGroup.list.get(i).cat_name;
            category.fragment = fragment;
            list.add(category);

        }
        // The child fragment manager is used because the pages live inside this fragment.
        adapter = new CategoryAdapter(getChildFragmentManager(), getActivity(), list);
        viewPager.setAdapter(adapter);
        tabStrip.setViewPager(viewPager);//绑定关系
        // The listener is set on the tab strip, and only page selection does anything.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // 当选项卡切换的时候，重置列表动画的位置

                FindCategoryListAdapter.lastPosition = -1;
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

        // Always opens on the first category.
        viewPager.setCurrentItem(0);
    }



    public void onEventMainThread(PostEvent postEvent) {
        // Code 111 carries a progress value as text; for example, 40 shows the bar at 40, while
        // 100 or more hides it.
        if (postEvent.what == 111) {
            // parseInt throws NumberFormatException if the text is not a whole number.
            int progress = Integer.parseInt(postEvent.object.toString());
            if (progressBar != null) {
                if (progress < 100) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(progress);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }

        } else if (postEvent.what == 112) {
            // As in the 111 branch, the bar is checked for null before use.
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(mTopicsOperPresenter!=null)
        {
            mTopicsOperPresenter.removeIView();
        }
        EventManager.unregister(this);

    }
}
