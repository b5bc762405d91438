/*
 * Shows one topic category as a paged list that loads the next page on pull-up and starts again
 * from page one on pull-down. Each request goes through TopicsOperPresenter with the page number
 * and the category id. Its answer arrives in handleSuccess or handleFailed, and both end in
 * initTopicsView. The isrefresh flag is set before each request and cleared in initTopicsView, so
 * pulls made while a request is pending are ignored. mList is shared with the adapter and grows
 * page by page.
 */
package com.ralnoro.imlz_ishow.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralnoro.imlz_ishow.IMAppApplication;
import com.ralnoro.imlz_ishow.R;
import com.ralnoro.imlz_ishow.bean.Topics;
import com.ralnoro.imlz_ishow.bean.TopicsGroup;
import com.ralnoro.imlz_ishow.presenter.TopicsOperPresenter;
import com.ralnoro.imlz_ishow.ui.activity.find.FindVideoListActivity;
import com.ralnoro.imlz_ishow.ui.adapter.FindCategoryListAdapter;
import com.ralnoro.imlz_ishow.ui.utils.ActivityUtil;
import com.ralnoro.imlz_ishow.view.IView;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 发现 分类页面
 */
@ContentView(R.layout.fragment_find_category_page)
public class HomeFindCategoryFragment extends BaseFragment  implements PullToRefreshBase.OnRefreshListener2,IView{

    @ViewInject(R.id.pull_refresh_list)
    PullToRefreshListView pullToRefreshListView;

    private ListView mlistView=null;//pullToRefreshListView对象

    private ArrayList<Topics> mList= new ArrayList<Topics>();//存放得到的网络数据

    private  FindCategoryListAdapter mAdapter=null;//适配器

    /**
     * Starts at 1, rises by one on each pull-up that has more pages, and is set back to 1 on
     * pull-down.
     */
    private  int pageIndex=1;//当前是第几页

    /**
     * Stays 0 until a first page arrives, and while it is 0 a pull-up never asks for more.
     */
    private  int totalPageSize=0;//总的页数

    /**
     * True from the moment a request is sent until initTopicsView handles its answer.
     */
    private boolean isrefresh=false;

    private String mCat_id;

    private TopicsOperPresenter mTopicsOperPresenter=null;

    public HomeFindCategoryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The parent fragment stores the category id under the key "position".
        mCat_id=getArguments().getString("position");

        // BOTH lets the list be pulled at the top and at the bottom, which leads to the two
        // handlers below.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setScrollingWhileRefreshingEnabled(true);
        pullToRefreshListView.setOnRefreshListener(this);
        mlistView=pullToRefreshListView.getRefreshableView();

        // A page whose view is made again, after its tab or pager moved away, loads page 1 afresh.
        pageIndex=1;
        mList.clear();
        mAdapter=new FindCategoryListAdapter(getActivity(),mList);

        mTopicsOperPresenter=new TopicsOperPresenter(this);
        isrefresh=true;
        mTopicsOperPresenter.getTopics(String.valueOf(pageIndex), mCat_id);//传递第几页和发现类型


    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        //下拉重新刷新
        if(!isrefresh)
        {
            // The list is emptied at once, before page 1 comes back.
            pageIndex=1;
            mList.clear();
            mAdapter.notifyDataSetChanged();
            FindCategoryListAdapter.lastPosition=-1;//重新刷新  动画
            isrefresh=true;
            mTopicsOperPresenter.getTopics(String.valueOf(pageIndex), mCat_id);
        }


    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        //上拉刷新
        if(!isrefresh) {
            isrefresh=true;
            // With totalPageSize 3, pulls on pages 1 and 2 load pages 2 and 3, and a pull on page
            // 3 goes to the else branch.
            if (pageIndex < totalPageSize && totalPageSize > 0) {
                pageIndex++;
                mTopicsOperPresenter.getTopics(String.valueOf(pageIndex), mCat_id);
            } else {
                // Cleared at once, since no request goes out here.
                isrefresh=false;
                IMAppApplication.getInstance().showToastMsg("没有更多数据");
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // 停止刷新
                        pullToRefreshListView.onRefreshComplete();
                    }
                }, 10);
            }
        }
    }


    @Override
    public void handleSuccess(Object object) {
        TopicsGroup topicsGroup=(TopicsGroup)object;
        initTopicsView(topicsGroup);

    }

    @Override
    public void handleFailed(String msg) {
        initTopicsView(null);

    }


    private  void initTopicsView(TopicsGroup topicsGroup){
        // A null group from handleFailed and an empty list both go to the else branch.
        if((topicsGroup!=null)&&(topicsGroup.list.size()>0))
        {
            if(pageIndex==1)
            {
                // Only the first page's total is read; Integer.parseInt throws
                // NumberFormatException if total is not a whole number.
                totalPageSize= Integer.parseInt(topicsGroup.total);//pageIndex等于1的时候，就把总的页数赋值给totalPageSize
            }

            mList.addAll(topicsGroup.list);//把所有的list存放到mList中

            // The adapter and click listener are bound only once, on the first answer that has
            // data.
            if(mlistView.getAdapter()==null)  //如果mlistView对象没有绑定适配器，就进行配置
            {
                mlistView.setAdapter(mAdapter);

                mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        if(position>=0)
                        {
                            // The position is taken one lower to index mList, so a tap at position
                            // 3 opens mList.get(2).
                            int pos=position-1;
                            Topics topics=mList.get(pos);

                            Bundle bd = new Bundle();

                            bd.putString("position", mCat_id);

                            bd.putSerializable("DISCOVER_INFO_DATA", topics);

                            ActivityUtil.next(getActivity(), FindVideoListActivity.class, bd, 0);
                        }



                    }
                });

            }
            mAdapter.setData(mList);//重新设置数据


        }
        else {
            // If earlier pages are already shown, an empty or failed answer leaves them on screen.
            if (mList != null && mList.size() > 0) {

            } else {
                if(mList==null)
                    mList=new ArrayList<Topics>();

                if(mlistView.getAdapter()==null)  //如果mlistView对象没有绑定适配器，就进行配置
                    mlistView.setAdapter(mAdapter);//当之前有数据，但是再次刷新无数据时，需要清空数据
                mAdapter.setData(mList);
            }
        }

        // Runs after every answer, so the next pull is accepted and the pull header or footer is
        // closed.
        isrefresh=false;

        pullToRefreshListView.onRefreshComplete();
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(mTopicsOperPresenter!=null)
        {
            // Pairs with the presenter made in onViewCreated.
            mTopicsOperPresenter.removeIView();
        }
    }
}
