/*
 * Shows a paged staggered grid of videos for the current user in AppConfig.sUserBean, taken from
 * one of three sources picked by the PERSONAL_SHARE_VIDEO_FROM_PAGE intent extra: the user's own
 * videos, liked videos, or play history. Own and liked videos are fetched page by page through
 * presenters whose IView callbacks feed initVideosView, which appends to videosList. Play history
 * is read from the local TBHistoryBean table and turned into a comma-separated share id list
 * covering the first pageIndex*10 rows. That list is sent to playHistoryPresenter, whose reply
 * replaces the adapter data. Pull-down restarts at page 1 and pull-up asks for the next page,
 * while isrefresh stops a second pull from starting before the first is handled.
 */
package com.ralnoro.imlz_ishow.ui.activity.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ralnoro.imlz_ishow.IMAppApplication;
import com.ralnoro.imlz_ishow.R;
import com.ralnoro.imlz_ishow.bean.ZanVideoBean;
import com.ralnoro.imlz_ishow.bean.ZanVideoBeanGroup;
import com.ralnoro.imlz_ishow.config.AppConfig;
import com.ralnoro.imlz_ishow.db.RegionDb;
import com.ralnoro.imlz_ishow.db.tables.TBHistoryBean;
import com.ralnoro.imlz_ishow.presenter.VideoOperPresenter;
import com.ralnoro.imlz_ishow.presenter.VipOperPresenter;
import com.ralnoro.imlz_ishow.ui.activity.BaseActivity;
import com.ralnoro.imlz_ishow.ui.adapter.VideoListAdapter;
import com.ralnoro.imlz_ishow.ui.utils.ActivityUtil;
import com.ralnoro.imlz_ishow.ui.utils.CommonUtility;
import com.ralnoro.imlz_ishow.ui.utils.EventManager;
import com.ralnoro.imlz_ishow.ui.widget.PullToRefreshStaggeredGridView;
import com.ralnoro.imlz_ishow.view.IView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * The activity is its own pull listener, so the grid calls onPullDownToRefresh and
 * onPullUpToRefresh once onCreate registers it.
 */
@ContentView(R.layout.activity_my_videos_page)
public class VideoListsPageActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<StaggeredGridView>{
    /**
     * The pull wrapper, annotated for xUtils view injection; the StaggeredGridView inside it,
     * cached in staggeredGridView, is what gets the adapter and the item click listener.
     */
    @ViewInject(R.id.pull_grid_view)
    PullToRefreshStaggeredGridView mPullToRefreshStaggerdGridView;
    private StaggeredGridView staggeredGridView;
    @ViewInject(R.id.null_info_lineaer)
    LinearLayout null_info_lineaer;
    @ViewInject(R.id.null_info_tv)
    TextView null_info_tv;

    private VideoListAdapter mAdapter;
    private int pageIndex = 1;// 记录分页下标
    private int lastPageIndex = 1;// 下拉刷新前的页码，刷新失败时还原
    /**
     * Set from the reply's total on page 1, or for history as the row count divided by 10 and
     * rounded up. Pull-up goes on only while pageIndex is below it, so 0 means there are no more
     * pages.
     */
    private int totalPageSize = 0;// 总页数

    /**
     * True from the start of a pull until its result is handled; both pull handlers do nothing
     * while it is set.
     */
    private boolean isrefresh = false;// 刷新状态

    /**
     * The same list object given to VideoListAdapter in onCreate; initVideosView clears it and
     * appends to it rather than replacing it, except when it is null.
     */
    private List<ZanVideoBean> videosList = new ArrayList<ZanVideoBean>();

    /**
     * Overwritten in onCreate from the intent extra; every handler compares it against the three
     * page keys.
     */
    private String videoFromPage = "PERSONAL_SHARE_VIDEO_FROM_PAGE_MY";//区分是从我的视频、赞过的视频还是播放历史页面跳转来的
    private VipOperPresenter getUserZanVideosPresenter = null;
    private VipOperPresenter playHistoryPresenter = null;
    private VideoOperPresenter getUserVideosPresenter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtility.toActionBar(this);
        // 添加上拉、下拉事件
        mPullToRefreshStaggerdGridView
                .setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // BOTH replaces the PULL_FROM_START mode set just above and enables both gestures;
        // scrolling stays allowed while a refresh runs.
        mPullToRefreshStaggerdGridView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullToRefreshStaggerdGridView.setScrollingWhileRefreshingEnabled(true);
        mPullToRefreshStaggerdGridView.setOnRefreshListener(this);

        staggeredGridView = mPullToRefreshStaggerdGridView.getRefreshableView();

        // Each source has its own presenter and callback, so each reply reaches the handler that
        // matches its request.
        getUserVideosPresenter = new VideoOperPresenter(getUserVideosIView);
        getUserZanVideosPresenter = new VipOperPresenter(getUserZanVideosPresenterIView);
        playHistoryPresenter = new VipOperPresenter(playHistoryIView);
        // The adapter is bound to videosList here but attached to the grid only when the first
        // reply is handled.
        mAdapter = new VideoListAdapter(VideoListsPageActivity.this, videosList);
        // A value that matches none of the three keys leaves the title unset and loads nothing.
        videoFromPage = getIntent().getExtras().getString("PERSONAL_SHARE_VIDEO_FROM_PAGE");
        //我的视频页面
        if(videoFromPage.equals("PERSONAL_SHARE_VIDEO_FROM_PAGE_MY")) {
            initTitleBar("我的视频");
            getUserVideosPresenter.getUserVideos(AppConfig.sUserBean.user_token,AppConfig.sUserBean.user_id,String.valueOf(pageIndex));
        }
        //赞过的视频
        if(videoFromPage.equals("PERSONAL_SHARE_VIDEO_FROM_PAGE_PRAISE")){
            initTitleBar("赞过的视频");
            getUserZanVideosPresenter.getUserZanVideos(AppConfig.sUserBean.user_token,String.valueOf(pageIndex));
        }
        //历史页面
        if(videoFromPage.equals("PERSONAL_SHARE_VIDEO_FROM_PAGE_HISTORY")) {
            initTitleBar("播放历史", "清空", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteHistory();
                }
            });
            // History makes no presenter call here; initHistoryVideos reads the database and then
            // sends the request itself.
            initHistoryVideos();
        }


    }

    /**
     * The user's local history rows, newest id first after initHistoryVideos has run.
     */
    private List<TBHistoryBean> historyBeanList = null;
    /**
     * Row count from the last history query that returned rows; it decides between showing the
     * empty hint and sending a request.
     */
    int size;
    private void initHistoryVideos() {
        DbManager dbManager = RegionDb.getInstance().getDbManager();
        historyBeanList = new ArrayList<TBHistoryBean>();
        try {

                // orderBy with true sorts by id descending, so the most recently inserted rows
                // come first.
                if(dbManager.selector(TBHistoryBean.class).where("user_id","=",AppConfig.sUserBean.user_id).orderBy("id",true).findAll() != null){
                    historyBeanList = dbManager.selector(TBHistoryBean.class).where("user_id","=",AppConfig.sUserBean.user_id).orderBy("id",true).findAll();

                 size = historyBeanList.size();
                    // Page count is the row count divided by 10, rounded up: 23 rows give 3 pages
                    // and 20 rows give 2.
                    if(size %10 != 0){
                        totalPageSize =  size/10 + 1;
                    }else if(size % 10 == 0){
                        totalPageSize = size/10;
                    }

            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        if(size != 0)
        {
            null_info_lineaer.setVisibility(View.GONE);
            List<String> strList = new ArrayList<>();
            for (TBHistoryBean bean:historyBeanList) {
                strList.add(bean.getShare_id());
            }
            String str="";
            // The list is cumulative: page 2 sends up to the first 20 rows, not rows 11 to 20.
            // Each id is put in front of the string, so rows a, b, c become "c,b,a," in reversed
            // order.
            for (int i = 0;i<pageIndex * 10;i++){
                if (i<size){
                    str = strList.get(i)+","+ str;
                }
            }
            // Drops the trailing comma. size is non-zero on this path, so at least one id was
            // added and the string is never empty here.
            str = str.substring(0,str.length()-1);
            playHistoryPresenter.playHistory(AppConfig.sUserBean.user_token,str);

        }else{
            // With no rows, the empty hint takes the place of the grid.
            null_info_lineaer.setVisibility(View.VISIBLE);
            mPullToRefreshStaggerdGridView.setVisibility(View.GONE);
        }

    }

    private void deleteHistory() {
        // Nothing is deleted until the user confirms in the OK/cancel dialog.
        showOKCancleDialog("确定清空播放历史吗？", "提示", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DbManager dbManager = RegionDb.getInstance().getDbManager();
                try {
                    // All of the user's rows are loaded first, then each one is deleted by its
                    // share_id.
                    historyBeanList = dbManager.selector(TBHistoryBean.class).where("user_id","=",AppConfig.sUserBean.user_id).findAll();
                    for (int i = 0;i<historyBeanList.size();i++) {
                        dbManager.delete(TBHistoryBean.class, WhereBuilder.b("share_id", "=", historyBeanList.get(i).getShare_id()));
                        // After every single delete, the user's remaining count is queried again
                        // and posted as a string under event code 105, so listeners see it count
                        // down.
                        String history_count = RegionDb.getInstance().getDbManager().selector(TBHistoryBean.class).where("user_id","=",AppConfig.sUserBean.user_id).findAll().size()+"";
                        EventManager.post(105,history_count);
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }

                // The grid is emptied and hidden whether or not a delete threw, and the empty hint
                // text for the history page is set.
                videosList.clear();
                mAdapter.setData(videosList);
                dismissDiaglog();
                null_info_lineaer.setVisibility(View.VISIBLE);
                null_info_tv.setText("最近看过的两百条视频会出现在这里哦!");
                mPullToRefreshStaggerdGridView.setVisibility(View.GONE);
            }
        });

    }

    @Override
    public void onPullDownToRefresh(
            PullToRefreshBase<StaggeredGridView> refreshView) {
        // A pull that arrives while a request is pending is ignored without calling
        // onRefreshComplete.
        if (!isrefresh) {
            // The rows stay until the page-1 reply replaces them.
            lastPageIndex = pageIndex;
            pageIndex = 1;
            isrefresh = true;
            // Reset with the page so the rows animate in from the top again.
            VideoListAdapter.lastPosition = -1;
            if(videoFromPage.equals("PERSONAL_SHARE_VIDEO_FROM_PAGE_MY")) {
                getUserVideosPresenter.getUserVideos(AppConfig.sUserBean.user_token, AppConfig.sUserBean.user_id, String.valueOf(pageIndex));
            }
            if(videoFromPage.equals("PERSONAL_SHARE_VIDEO_FROM_PAGE_PRAISE")){
                getUserZanVideosPresenter.getUserZanVideos(AppConfig.sUserBean.user_token,String.valueOf(pageIndex));
            }
            // History loads from the database without a callback, so the pull is finished here.
            // With pageIndex reset to 1, only the first 10 rows are requested.
            if(videoFromPage.equals("PERSONAL_SHARE_VIDEO_FROM_PAGE_HISTORY")){
                initHistoryVideos();
                isrefresh = false;
                mPullToRefreshStaggerdGridView.onRefreshComplete();
            }


        }
    }

    @Override
    public void onPullUpToRefresh(
            PullToRefreshBase<StaggeredGridView> refreshView) {
        if (!isrefresh) {
            isrefresh = true;
            // Goes past the last known page only when more exist: with totalPageSize 3, pageIndex
            // 2 moves to page 3, while pageIndex 3 or a totalPageSize of 0 shows the no-more-data
            // toast.
            if (pageIndex < totalPageSize && totalPageSize>0) {
                pageIndex++;
                //我的视频页面
                if(videoFromPage.equals("PERSONAL_SHARE_VIDEO_FROM_PAGE_MY")) {
                    getUserVideosPresenter.getUserVideos(AppConfig.sUserBean.user_token, AppConfig.sUserBean.user_id, String.valueOf(pageIndex));
                }else if(videoFromPage.equals("PERSONAL_SHARE_VIDEO_FROM_PAGE_PRAISE")){//赞过的视频
                    getUserZanVideosPresenter.getUserZanVideos(AppConfig.sUserBean.user_token,String.valueOf(pageIndex));
                }else if(videoFromPage.equals("PERSONAL_SHARE_VIDEO_FROM_PAGE_HISTORY")){//历史记录的视频
                    // With the larger pageIndex the history request grows to cover every page so
                    // far; page 2, for example, sends up to 20 ids.
                    initHistoryVideos();
                    isrefresh = false;
                    mPullToRefreshStaggerdGridView.onRefreshComplete();
                }
                // Ends the pull indicator at once for every source; for own and liked videos,
                // isrefresh stays true until the callback reaches initVideosView.
                mPullToRefreshStaggerdGridView.onRefreshComplete();
            } else {
                isrefresh = false;
                mPullToRefreshStaggerdGridView.onRefreshComplete();
                IMAppApplication.getInstance().showToastMsg("没有更多数据");
            }
        }
    }

    /**
     * 初始化视频列表控件
     * @param zanVideoBeanGroup
     */
    private void initVideosView(final ZanVideoBeanGroup zanVideoBeanGroup) {
        // Rows are added only for a non-empty group; a null group from a failed request, or an
        // empty one, leaves pages already shown in place.
        if (zanVideoBeanGroup != null && zanVideoBeanGroup.list.size() > 0) {

            if (pageIndex == 1) {
                // Only page 1 sets the total. It is read as a page count, because
                // onPullUpToRefresh compares pageIndex with it.
                totalPageSize = Integer.parseInt(zanVideoBeanGroup.total);
                videosList.clear();
            }

            // Appends to the shared list that the adapter was built on, so pages build up until a
            // page-1 reply replaces them. The adapter is set on page 1, so later pages keep the
            // scroll position.
            videosList.addAll(zanVideoBeanGroup.list);// 这里只需要加入实体集合就可以
            if (pageIndex == 1) {
                staggeredGridView.setAdapter(mAdapter);
            }

            // The listener is set again for each page and reads videosList at click time, so a
            // position indexes the rows currently held.
            staggeredGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    Bundle bd = new Bundle();
                    bd.putSerializable("VIDEO_INFO_DATA",
                            videosList.get(position));
                    bd.putString("PERSONAL_FANS_FROM_TYPE","PERSONAL_SHARE_VIDEO_FROM_PAGE_HISTORY");
                    ActivityUtil.next(VideoListsPageActivity.this, VideoClassDetailedActivity.class, bd,0);
                }
            });

            mAdapter.setData(videosList);
        } else if (videosList == null || videosList.size() <= 0) {
            if (videosList == null) {
                videosList = new ArrayList<ZanVideoBean>();
            }
            staggeredGridView.setAdapter(mAdapter);
            mAdapter.setData(videosList);
        }

        // Every path ends here, failures included, which is why the callbacks call this method
        // even with null or empty data.
        isrefresh = false;
        mPullToRefreshStaggerdGridView.onRefreshComplete();
    }

    private IView getUserVideosIView = new IView() {
        @Override
        public void handleSuccess(Object object) {
            ZanVideoBeanGroup zanVideoBeanGroup = (ZanVideoBeanGroup) object;
            // An empty reply shows this page's empty hint and hides the grid; initVideosView is
            // still called so the pull state is cleared.
            if(zanVideoBeanGroup.list.size() != 0) {
                null_info_lineaer.setVisibility(View.GONE);
                mPullToRefreshStaggerdGridView.setVisibility(View.VISIBLE);
                for(int i = 0;i<zanVideoBeanGroup.list.size();i++){
                    //标记为自己的视频
                    zanVideoBeanGroup.list.get(i).share_video_owner_type = "SHARE_VIDEO_OWNER_TYPE_SELF";
                }
                initVideosView(zanVideoBeanGroup);
            }else{
                null_info_lineaer.setVisibility(View.VISIBLE);
                null_info_tv.setText("这位小伙伴还没有原创的视频哦~");
                mPullToRefreshStaggerdGridView.setVisibility(View.GONE);
                initVideosView(zanVideoBeanGroup);
            }
        }

        @Override
        public void handleFailed(String msg) {
            showToastMsg(msg);
            // Passing null skips the list update but still clears isrefresh and ends the pull. For
            // example, a failed pull to page 3 goes back to page 2, and a failed pull-down moves
            // pageIndex from 1 back to lastPageIndex.
            initVideosView(null);
            // Undoes the increment from the pull-up so the next pull asks for the same page again;
            // a failed pull-down goes back to the pages still shown.
            if (pageIndex > 1) {// 请求失败时回退页码
                pageIndex--;
            } else {
                pageIndex = lastPageIndex;
            }
        }
    };

    /**
     * Same flow as getUserVideosIView but without the owner tagging, so items keep the owner type
     * the reply gave them.
     */
    private IView getUserZanVideosPresenterIView = new IView() {

        @Override
        public void handleSuccess(Object object) {
            ZanVideoBeanGroup zanVideoBeanGroup = (ZanVideoBeanGroup) object;
            if(zanVideoBeanGroup.list.size() != 0) {
                null_info_lineaer.setVisibility(View.GONE);
                mPullToRefreshStaggerdGridView.setVisibility(View.VISIBLE);
                initVideosView(zanVideoBeanGroup);
            }else{
                null_info_lineaer.setVisibility(View.VISIBLE);
                null_info_tv.setText("快去点赞别人的视频哦~亲~");
                mPullToRefreshStaggerdGridView.setVisibility(View.GONE);
                initVideosView(zanVideoBeanGroup);
            }
        }

        @Override
        public void handleFailed(String msg) {
            showToastMsg(msg);
            initVideosView(null);
            // Undoes the increment from the pull-up so the next pull asks for the same page again;
            // a failed pull-down goes back to the pages still shown.
            if (pageIndex > 1) {// 请求失败时回退页码
                pageIndex--;
            } else {
                pageIndex = lastPageIndex;
            }
        }
    };


    /**
     * Handles the reply to the history id request from initHistoryVideos; unlike the other
     * callbacks it does not touch isrefresh, which the history pull handlers already clear.
     */
    private IView playHistoryIView = new IView() {

        @Override
        public void handleSuccess(Object object) {
            final ZanVideoBeanGroup zanVideoBeanGroup = (ZanVideoBeanGroup) object;
            Collections.reverse(zanVideoBeanGroup.list);//倒序后显示
            // This replaces the adapter data with the whole response instead of appending, which
            // matches the cumulative id list sent for the history page. The adapter is set on the
            // first reply only, so later pages keep the scroll position.
            mAdapter.setData(zanVideoBeanGroup.list);
            if (staggeredGridView.getAdapter() == null) {
                staggeredGridView.setAdapter(mAdapter);
            }
            staggeredGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    Bundle bd = new Bundle();
                    // The whole reply and the tapped position are passed along with the tapped
                    // item.
                    bd.putSerializable("zanVideoBeanGroup", zanVideoBeanGroup);
                    bd.putInt("History_Position",position);
                    bd.putSerializable("VIDEO_INFO_DATA", zanVideoBeanGroup.list.get(position));
                    bd.putString("PERSONAL_FANS_FROM_TYPE","PERSONAL_SHARE_VIDEO_FROM_PAGE_HISTORY");
                    ActivityUtil.next(VideoListsPageActivity.this, VideoClassificationActivity.class, bd,0);
                }
            });
        }

        @Override
        public void handleFailed(String msg) {
            // Only a toast: the grid, pageIndex and empty view are left as they were, and because
            // history pulls finish without waiting for a callback, there is no pull state to
            // clear.
            showToastMsg(msg);

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // removeIView is called on each presenter that was created; the null checks cover a
        // destroy after an onCreate that stopped before building them.
        if (getUserZanVideosPresenter!=null) getUserZanVideosPresenter.removeIView();
        if (playHistoryPresenter!=null) playHistoryPresenter.removeIView();
        if (getUserVideosPresenter!=null) getUserVideosPresenter.removeIView();

    }
}
