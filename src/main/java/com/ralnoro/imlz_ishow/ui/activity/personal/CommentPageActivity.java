/*
 * Shows a paged, pull-to-refresh list of either comments on the user or mentions of the user,
 * chosen by the intent extra "PERSONAL_FANS_FROM_TYPE". Each mode has its own CommentOperPresenter
 * and IView. Both callbacks feed initListView, which replaces the rows on page 1, appends them on
 * later pages and clears the isrefresh guard. pageIndex, lastPageIndex and totalPageSize are
 * shared across the pull handlers and the callbacks, and failures roll pageIndex back. Tapping a
 * row records the user id in AppConfig and opens that user's profile.
 */
package com.ralnoro.imlz_ishow.ui.activity.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralnoro.imlz_ishow.IMAppApplication;
import com.ralnoro.imlz_ishow.R;
import com.ralnoro.imlz_ishow.bean.CommentBean;
import com.ralnoro.imlz_ishow.bean.CommentBeanGroup;
import com.ralnoro.imlz_ishow.bean.UserBean;
import com.ralnoro.imlz_ishow.config.AppConfig;
import com.ralnoro.imlz_ishow.presenter.CommentOperPresenter;
import com.ralnoro.imlz_ishow.ui.activity.BaseActivity;
import com.ralnoro.imlz_ishow.ui.adapter.CommentListAdapter;
import com.ralnoro.imlz_ishow.ui.utils.ActivityUtil;
import com.ralnoro.imlz_ishow.ui.utils.CommonUtility;
import com.ralnoro.imlz_ishow.view.IView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 评论/@我的
 */
@ContentView(R.layout.activity_comment_page)
public class CommentPageActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2 {
    @ViewInject(R.id.pull_refresh_list)
    PullToRefreshListView pullToRefreshListView;
    /**
     * Overwritten in onCreate from the intent; the switch and equals checks only act on the two
     * known values, so any other value loads nothing.
     */
    private String fansFromType = "PERSONAL_FANS_FROM_TYPE_COMMENT";
    private CommentOperPresenter getCommentMyPresenter = null;
    private CommentOperPresenter getCommentAtMePresenter = null;
    private CommentListAdapter adapter = null;
    private ListView actualListView = null;
    private List<CommentBean> mCommentBeenList = new ArrayList<>();
    /**
     * One-based page number of the last page asked for.
     */
    int pageIndex= 1;
    /**
     * The page index before a pull-down, put back when the pull-down fails, as the rows then stay.
     */
    private int lastPageIndex = 1;
    /**
     * Set from the total of the page-1 reply and compared with pageIndex as a page count; 0 until
     * then, which blocks load-more.
     */
    private int totalPageSize = 0;
    /**
     * Guards against overlapping requests; set before each request and cleared in initListView
     * after every reply, success or failure.
     */
    private boolean isrefresh = false;
    @ViewInject(R.id.comment_lin_gone)
    LinearLayout comment_lin_gone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtility.toActionBar(this);
        getCommentMyPresenter = new CommentOperPresenter(getCommentMyIView);
        getCommentAtMePresenter = new CommentOperPresenter(getCommentAtMeIView);
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // The mode set last is the one in force, so both pull-down and pull-up are enabled.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        // 刷新的时候允许滚动
        pullToRefreshListView.setScrollingWhileRefreshingEnabled(true);
        pullToRefreshListView.setOnRefreshListener(this);
        actualListView = pullToRefreshListView.getRefreshableView();
        adapter = new CommentListAdapter(this,mCommentBeenList);
        // getExtras() must be non-null and the string must be present, or equals below fails.
        fansFromType = getIntent().getExtras().getString("PERSONAL_FANS_FROM_TYPE");
        if (fansFromType.equals("PERSONAL_FANS_FROM_TYPE_COMMENT")) {
            initTitleBar("评论");
            // The first request uses pageIndex 1; the list stays without an adapter until
            // initListView sets one.
            getCommentMyPresenter.getCommentMy(AppConfig.sUserBean.user_token, String.valueOf(pageIndex));
        } else if (fansFromType.equals("PERSONAL_FANS_FROM_TYPE_MINE")) {
            initTitleBar("@我的");
            getCommentAtMePresenter.getCommentAtMe(AppConfig.sUserBean.user_token,String.valueOf(pageIndex));
        }
    }
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // A pull made while a request is still running is ignored, and the header stays until that
        // reply arrives.
        if (!isrefresh) {
            // 更新数据
            // 下拉刷新业务
            // The rows stay until the page-1 reply replaces them in initListView.
            lastPageIndex = pageIndex;
            pageIndex = 1;
            isrefresh = true;
            switch (fansFromType){
                case "PERSONAL_FANS_FROM_TYPE_COMMENT":
                    getCommentMyPresenter.getCommentMy(AppConfig.sUserBean.user_token,String.valueOf(pageIndex));
                    break;
                case "PERSONAL_FANS_FROM_TYPE_MINE":
                    getCommentAtMePresenter.getCommentAtMe(AppConfig.sUserBean.user_token,String.valueOf(pageIndex));
                    break;
            }
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        if (!isrefresh) {
            isrefresh = true;
            // 更新数据
            // 上拉加载更多业务
            if (pageIndex < totalPageSize && totalPageSize > 0) {
                pageIndex++;
                if (fansFromType.equals("PERSONAL_FANS_FROM_TYPE_COMMENT")) {
                    getCommentMyPresenter.getCommentMy(AppConfig.sUserBean.user_token, String.valueOf(pageIndex));
                }
                if (fansFromType.equals("PERSONAL_FANS_FROM_TYPE_MINE")) {
                    getCommentAtMePresenter.getCommentAtMe(AppConfig.sUserBean.user_token, String.valueOf(pageIndex));
                }
            } else {
                // No request is sent, so the guard is cleared here instead of in initListView.
                isrefresh = false;
                // The header is closed 300 ms later, outside this refresh callback.
                pullToRefreshListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pullToRefreshListView.onRefreshComplete();
                    }
                }, 300);
                IMAppApplication.getInstance().showToastMsg("没有更多数据");
            }
        }
    }

    private IView getCommentMyIView = new IView(){
        @Override
        public void handleSuccess(Object object) {
            CommentBeanGroup commentBeanGroup = (CommentBeanGroup) object;
            // An empty first page swaps in the empty view and hides the list.
            if(commentBeanGroup.list.size() == 0 && pageIndex == 1){
                comment_lin_gone.setVisibility(View.VISIBLE);
                pullToRefreshListView.setVisibility(View.GONE);
                initListView(commentBeanGroup);
            }else {
                initListView(commentBeanGroup);
            }
        }

        @Override
        public void handleFailed(String msg) {
            Toast.makeText(CommentPageActivity.this,msg,Toast.LENGTH_SHORT).show();
            initListView(null);
            // Undo the load-more increment so the same page is asked for next time; a failed
            // pull-down goes back to the pages still shown.
            if(pageIndex>1){
                pageIndex--;
            }else {
                pageIndex = lastPageIndex;
            }
        }
    };
    private IView getCommentAtMeIView = new IView() {
        @Override
        public void handleSuccess(Object object) {
            CommentBeanGroup commentBeanGroup = (CommentBeanGroup) object;
            // Same handling as the comment callback, for the mention list.
            if(commentBeanGroup.list.size() == 0 && pageIndex == 1){
                comment_lin_gone.setVisibility(View.VISIBLE);
                pullToRefreshListView.setVisibility(View.GONE);
                initListView(commentBeanGroup);
            }else {
                initListView(commentBeanGroup);
            }
        }

        @Override
        public void handleFailed(String msg) {
            Toast.makeText(CommentPageActivity.this,msg,Toast.LENGTH_SHORT).show();
            // Passing null still clears isrefresh and closes the pull header.
            initListView(null);
            if(pageIndex>1){
                pageIndex--;
            }else {
                // Restores the page index from before the pull-down, since the old rows are still
                // shown.
                pageIndex = lastPageIndex;
            }
        }
    };

    private void initListView(final CommentBeanGroup commentBeanGroup) {
        // An empty or null reply goes to the else branch, so existing rows are never cleared by
        // it.
        if(commentBeanGroup != null && commentBeanGroup.list.size() > 0) {
            if (pageIndex == 1) {
                // total is parsed only from a page-1 reply and must be a numeric string; a later
                // page does not change it.
                totalPageSize = Integer.parseInt(commentBeanGroup.total);
                mCommentBeenList.clear();
                // The adapter is set again on page 1 so the list starts from the top with the new
                // rows.
                actualListView.setAdapter(adapter);
            }
            mCommentBeenList.addAll(commentBeanGroup.list);
            // The listener is replaced on each reply; it reads mCommentBeenList at tap time, so it
            // sees the rows loaded later too.
            actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Bundle bd = new Bundle();
                    // 列表带有下拉头，位置需减一；使用累计的全部数据而非最后一页
                    AppConfig.USER_ID = mCommentBeenList.get(position-1).user_id;
                    // USER_ID and LIST_USER_ID are shared static state, and each tap adds one more
                    // id to the list.
                    AppConfig.LIST_USER_ID.add(AppConfig.USER_ID);
                    UserBean userBean = new UserBean();
                    userBean.user_id = mCommentBeenList.get(position - 1).user_id;
                    userBean.user_image = mCommentBeenList.get(position - 1).user_image;
                    userBean.user_nick_name = mCommentBeenList.get(position - 1).user_nick_name;
                    bd.putSerializable("FansInfos", userBean);
                    ActivityUtil.next(CommentPageActivity.this, FansPersonalPageActivity.class, bd, 0);
                }
            });
            adapter.setData(mCommentBeenList);
        }else {
            // Sets an adapter over the empty list only when no rows are shown yet, so a failed
            // first load still has an attached adapter.
            if ((mCommentBeenList == null || mCommentBeenList.size() <= 0)) {
                if (mCommentBeenList == null) {
                    mCommentBeenList = new ArrayList<>();
                }
                actualListView.setAdapter(adapter);
                adapter.setData(mCommentBeenList);
            }
        }
        isrefresh = false;
        pullToRefreshListView.onRefreshComplete();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each presenter is created in onCreate; the checks cover a destroy before that.
        if(getCommentMyPresenter!=null){
            getCommentMyPresenter.removeIView();
        }
        if(getCommentAtMePresenter!=null){
            getCommentAtMePresenter.removeIView();
        }
    }
}
