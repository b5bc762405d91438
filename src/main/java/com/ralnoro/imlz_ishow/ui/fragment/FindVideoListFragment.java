/*
 * Shows a topic's videos in a pull-to-refresh staggered grid, with an optional banner header above
 * them. The first load and each pull-down go banner first: the banner result, success or failure,
 * rebuilds the header and posts message 0 to the handler, which then requests the current page of
 * videos. A pull-up requests the next page directly. Each video result appends to videosList,
 * which the adapter also holds, and ends the refresh. isrefresh is set before each request and
 * cleared when a result is handled, so pulls in either direction are ignored while a load runs.
 */
package com.ralnoro.imlz_ishow.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.etsy.android.grid.StaggeredGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ralnoro.imlz_ishow.IMAppApplication;
import com.ralnoro.imlz_ishow.R;
import com.ralnoro.imlz_ishow.bean.BannerBeanGroup;
import com.ralnoro.imlz_ishow.bean.Topics;
import com.ralnoro.imlz_ishow.bean.ZanVideoBean;
import com.ralnoro.imlz_ishow.bean.ZanVideoBeanGroup;
import com.ralnoro.imlz_ishow.interfaces.CommonClickListener;
import com.ralnoro.imlz_ishow.presenter.BannerOPerPresenter;
import com.ralnoro.imlz_ishow.presenter.TopicsOperPresenter;
import com.ralnoro.imlz_ishow.ui.activity.personal.VideoClassificationActivity;
import com.ralnoro.imlz_ishow.ui.adapter.VideoListAdapter;
import com.ralnoro.imlz_ishow.ui.utils.ActivityUtil;
import com.ralnoro.imlz_ishow.ui.utils.CommonUtility;
import com.ralnoro.imlz_ishow.ui.widget.AutoADView;
import com.ralnoro.imlz_ishow.ui.widget.PullToRefreshStaggeredGridView;
import com.ralnoro.imlz_ishow.view.IView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 发现视频列表
 */
@ContentView(R.layout.fragment_find_video_list)
public class FindVideoListFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<StaggeredGridView>{
    private VideoListAdapter mAdapter;
    private List<ZanVideoBean> videosList= new ArrayList<>();

    private AutoADView adView;
    private int pageIndex = 1;
    private int totalPageSize = 0;

    private Topics mTopics;

    private BannerOPerPresenter mBannerOPerPresenter = null;
    private TopicsOperPresenter mTopicsOperPresenter = null;

    private String mCat_id = "";
    private StaggeredGridView staggeredGridView;
    private boolean isrefresh = false;


    @ViewInject(R.id.pull_grid_view)
    PullToRefreshStaggeredGridView mPullToRefreshStaggerdGridView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        CommonUtility.toActionBar(getActivity());

        // The arguments must carry a "position" string, used as the banner category id, and a
        // serialized Topics whose topic_id selects the videos; getArguments() must not be null.
        mCat_id = getArguments().getString("position");

        mTopics = (Topics) getArguments().getSerializable("DISCOVER_INFO_DATA");

        mPullToRefreshStaggerdGridView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullToRefreshStaggerdGridView.setScrollingWhileRefreshingEnabled(true); //刷新中允许滑动
        mPullToRefreshStaggerdGridView.setOnRefreshListener(this);
        staggeredGridView = mPullToRefreshStaggerdGridView.getRefreshableView();


        mAdapter = new VideoListAdapter(getActivity(),videosList);
        //获取轮播数据
        mBannerOPerPresenter= new BannerOPerPresenter(bannerIView);
        // Set before the first request, so pulls made before the first video result arrives are
        // ignored.
        isrefresh = true;
        mBannerOPerPresenter.getBanner("discovery",mCat_id);

        //获取视频数据
        mTopicsOperPresenter = new TopicsOperPresenter(videosIView);

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
        // Starts over at page 1 with an empty list and resets the adapter's animation counter so
        // cells slide in again; the banner reload then chains to the video request through the
        // handler.
        if (!isrefresh) {
            pageIndex = 1;
            videosList.clear();
            mAdapter.notifyDataSetChanged();
            VideoListAdapter.lastPosition = -1;
            isrefresh = true;
            mBannerOPerPresenter.getBanner("discovery",mCat_id);
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
        if (!isrefresh) {
            isrefresh = true;
            // Loads the next page only while one remains; with totalPageSize 3, pages 2 and 3 are
            // fetched, and at pageIndex 3 the no-more message shows. totalPageSize stays 0 until a
            // first page has been counted.
            if (pageIndex < totalPageSize && totalPageSize>0) {
                pageIndex++;
                mTopicsOperPresenter.getTopicVideos(String.valueOf(pageIndex),mTopics.topic_id);
            } else {
                // Cleared here because no request is made that would clear it.
                isrefresh = false;
                mPullToRefreshStaggerdGridView.onRefreshComplete();
                IMAppApplication.getInstance().showToastMsg("没有更多数据");
            }
        }
    }

    private IView bannerIView = new IView() {

        @Override
        public void handleSuccess(Object object) {
            BannerBeanGroup bannerBeanGroup = (BannerBeanGroup) object;
            initBannerView(bannerBeanGroup);
        }
        @Override
        public void handleFailed(String msg) {
            // A failed banner still goes through initBannerView, so the videos are requested
            // anyway.
            initBannerView(null);
        }
    };

    private void initBannerView(final BannerBeanGroup bannerBeanGroup) {
        // The old header is removed first, so repeated refreshes do not stack several banners.
        if(adView!=null){
            staggeredGridView.removeHeaderView(adView);
        }
        if(bannerBeanGroup != null && bannerBeanGroup.list.size()!=0) {
            adView = new AutoADView(getActivity());
            staggeredGridView.addHeaderView(adView);

            adView.setCommonClickListener(new CommonClickListener() {
                @Override
                public void itemClick(int position) {
                    // Only banners with a link open a video; the bean passed on carries just that
                    // link as share_id.
                    if(!TextUtils.isEmpty(bannerBeanGroup.list.get(position).banner_link)) {
                        ZanVideoBean zanVideoBean = new ZanVideoBean();
                        zanVideoBean.share_id = bannerBeanGroup.list.get(position).banner_link;
                        goVideoClassification(zanVideoBean);
                    }
                }
            });
            adView.setADDatas(bannerBeanGroup);
        }
        // The message is queued and handled after the current call returns, so the video request
        // runs after onViewCreated has created mTopicsOperPresenter.
        handler.sendEmptyMessage(0);
    }

    /*
   * 视频列表数据
   * */
    private IView videosIView = new IView() {

        @Override
        public void handleSuccess(Object object) {
            ZanVideoBeanGroup zanVideoBeanGroup = (ZanVideoBeanGroup) object;
            initVideosView(zanVideoBeanGroup);
        }
        @Override
        public void handleFailed(String msg) {
            IMAppApplication.getInstance().showToastMsg(msg);
            initVideosView(null);
            // Rolling back the page number lets the next pull-up ask for the same page again; e.g.
            // a failed page 3 leaves pageIndex at 2.
            if(pageIndex>1)
                pageIndex--;
        }
    };
    //轮播图后加载视频
    private Handler handler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 0:
                    // Requests pageIndex, which is 1 after a first load or a pull-down.
                    mTopicsOperPresenter.getTopicVideos(String.valueOf(pageIndex),mTopics.topic_id);
                    break;
            }
        }
    };

    private void initVideosView(ZanVideoBeanGroup zanVideoBeanGroup)
    {
        if(zanVideoBeanGroup != null && zanVideoBeanGroup.list.size()>0)
        {
            if(pageIndex == 1)
            {
                // The total is read only from the first page and serves as the page limit for
                // pull-up; it must be a numeric string or parseInt throws.
                totalPageSize = Integer.parseInt(zanVideoBeanGroup.total);
            }
            videosList.addAll(zanVideoBeanGroup.list);

            // The adapter and the item click listener are attached on the first non-empty result
            // only; later results just refresh the data.
            if(staggeredGridView.getAdapter() == null) {
                staggeredGridView.setAdapter(mAdapter);
                staggeredGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if(position >= staggeredGridView.getHeaderViewsCount()) {
                            // Maps the grid position to a list index by removing the header count;
                            // a tap on the banner header opens no video. With one banner header,
                            // grid position 3 becomes item 2.
                            position = position - staggeredGridView.getHeaderViewsCount();
                            ZanVideoBean zanVideoBean = videosList.get(position);
                            goVideoClassification(zanVideoBean);
                        }
                    }
                });
            }
            // Passes the same list the adapter already holds, so this mainly triggers
            // notifyDataSetChanged.
            mAdapter.setData(videosList);

        }
        else if(videosList == null || videosList.size()<=0)
        {
            // When nothing came back and nothing is shown, the adapter is still attached so the
            // grid shows an empty list; an empty later page leaves the list as it was.
            if(videosList == null)
                videosList = new ArrayList<>();
            if(staggeredGridView.getAdapter() == null) {
                staggeredGridView.setAdapter(mAdapter);
            }
            mAdapter.setData(videosList);
        }

        // Reached on every path, ending the pull animation and allowing the next pull.
        isrefresh = false;
        mPullToRefreshStaggerdGridView.onRefreshComplete();
    }

    private void goVideoClassification(ZanVideoBean zanVideoBean)
    {
        Bundle bd = new Bundle();
        bd.putString("topic_id",mTopics.topic_id);
        bd.putSerializable("VIDEO_INFO_DATA",zanVideoBean);
        bd.putString("PERSONAL_FANS_FROM_TYPE", "THEME_ACTIVITY");
        ActivityUtil.next(getActivity(), VideoClassificationActivity.class, bd, 0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both presenters are told to drop their view callbacks when the view is destroyed; the
        // null checks cover a view that was never set up.
        if(mBannerOPerPresenter!=null){
            mBannerOPerPresenter.removeIView();
        }
        if(mTopicsOperPresenter!=null){
            mTopicsOperPresenter.removeIView();
        }
    }

}
