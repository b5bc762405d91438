package com.ralnoro.imlz_ishow.ui.activity.personal;

import android.os.Bundle;
import android.widget.Toast;

import com.etsy.android.grid.StaggeredGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ralnoro.imlz_ishow.R;
import com.ralnoro.imlz_ishow.bean.ZanVideoBean;
import com.ralnoro.imlz_ishow.bean.ZanVideoBeanGroup;
import com.ralnoro.imlz_ishow.config.AppConfig;
import com.ralnoro.imlz_ishow.presenter.VipOperPresenter;
import com.ralnoro.imlz_ishow.ui.activity.BaseActivity;
import com.ralnoro.imlz_ishow.ui.adapter.VideoListAdapter;
import com.ralnoro.imlz_ishow.ui.widget.PullToRefreshStaggeredGridView;
import com.ralnoro.imlz_ishow.view.IView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 我的视频页面
 */
@ContentView(R.layout.activity_my_videos_page)
public class MyVideosPageActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<StaggeredGridView>, IView {
    @ViewInject(R.id.pull_grid_view)
    PullToRefreshStaggeredGridView mPullToRefreshStaggerdGridView;
    private StaggeredGridView staggeredGridView;
    private VideoListAdapter mAdapter;
    private List<ZanVideoBean> videos;
    private VipOperPresenter mVipOperPresenter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mVipOperPresenter = new VipOperPresenter(this);
        // This needs a logged-in user: AppConfig.sUserBean must be set before this page opens, or
        // this line throws.
        mVipOperPresenter.getUserShare(AppConfig.sUserBean.user_id,AppConfig.sUserBean.user_token,"1");

        initTitleBar("我的视频");

        mPullToRefreshStaggerdGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // The second setMode overrides the first, so both pull directions are active.
        mPullToRefreshStaggerdGridView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullToRefreshStaggerdGridView.setScrollingWhileRefreshingEnabled(true);
        mPullToRefreshStaggerdGridView.setOnRefreshListener(this);

        staggeredGridView = mPullToRefreshStaggerdGridView.getRefreshableView();

        // The grid is filled from getVideos(), which builds its list locally rather than from the
        // presenter response.
        videos = getVideos();
        mAdapter = new VideoListAdapter(this, videos);
        staggeredGridView.setAdapter(mAdapter);

    }

    /**
     * Builds 20 entries whose names end in 0 to 19, all marked SHARE_VIDEO_OWNER_TYPE_SELF with an
     * empty user_image.
     */
    private List<ZanVideoBean> getVideos() {
        List<ZanVideoBean> shareVideoBeen = new ArrayList<>();

        for (int i = 0; i < 20; i++) {
            ZanVideoBean zanVideoBean = new ZanVideoBean();
            zanVideoBean.share_name = "我的天哪,美翻了!美翻了!翻了!了!"+i;
            zanVideoBean.share_image = "http://farm7.staticflickr.com/6101/6853156632_6374976d38_c.jpg";
            zanVideoBean.video_zan_count = "456";
            zanVideoBean.user_image = "";
            zanVideoBean.user_nick_name = "小薰薰";
            zanVideoBean.comment_count = "423";
            zanVideoBean.share_video_owner_type = "SHARE_VIDEO_OWNER_TYPE_SELF";

            shareVideoBeen.add(zanVideoBean);
        }


        return shareVideoBeen;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
        Toast.makeText(this,"onPullDownToRefresh",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
        Toast.makeText(this,"onPullUpToRefresh",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void handleSuccess(Object object) {
        // Only a ZanVideoBeanGroup result is recognized; any other object is ignored.
        if(object instanceof ZanVideoBeanGroup){
            ZanVideoBeanGroup videoBeanGroup = (ZanVideoBeanGroup)object;
        }
    }

    @Override
    public void handleFailed(String msg) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Detaches this activity from the presenter once it is destroyed.
        if(mVipOperPresenter != null){
            mVipOperPresenter.removeIView();
        }
    }
}
