/*
 * Shows a paged, pull-to-refresh list of users who follow, or are followed by, either the
 * signed-in user or the user whose id is last in AppConfig.LIST_USER_ID, chosen by the
 * "PERSONAL_FANS_FROM_TYPE" intent extra. Four VipOperPresenter instances each report to their own
 * IView callback. The two list callbacks pass replies to initListView, which replaces the rows for
 * page 1, appends later pages, and then ends the refresh and clears isrefresh. Pull-down,
 * onRestart and event 109 restart at page 1, while pull-up asks for the next page only while
 * pageIndex is below totalPageSize. Follow and unfollow taps flip the row's is_follow flag and
 * icon at once, change the signed-in user's follow_count and post event 104 on success, and put
 * the flag back on failure.
 */
package com.ralnoro.imlz_ishow.ui.activity.personal;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralnoro.imlz_ishow.IMAppApplication;
import com.ralnoro.imlz_ishow.R;
import com.ralnoro.imlz_ishow.bean.PostEvent;
import com.ralnoro.imlz_ishow.bean.UserBean;
import com.ralnoro.imlz_ishow.bean.UserBeanGroup;
import com.ralnoro.imlz_ishow.config.AppConfig;
import com.ralnoro.imlz_ishow.interfaces.FansPageClickListener;
import com.ralnoro.imlz_ishow.presenter.VipOperPresenter;
import com.ralnoro.imlz_ishow.ui.activity.BaseActivity;
import com.ralnoro.imlz_ishow.ui.adapter.FansListAdapter;
import com.ralnoro.imlz_ishow.ui.utils.ActivityUtil;
import com.ralnoro.imlz_ishow.ui.utils.CommonUtility;
import com.ralnoro.imlz_ishow.ui.utils.EventManager;
import com.ralnoro.imlz_ishow.view.IView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 粉丝列表
 */
@ContentView(R.layout.activity_fans_page)
public class FansPageActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2 {

    @ViewInject(R.id.pull_refresh_list)
    PullToRefreshListView pullToRefreshListView;
    /**
     * Panel shown in place of the list when a list reply has no rows.
     */
    @ViewInject(R.id.null_fansinfo_lineaer)
    LinearLayout null_fansinfo_lineaer;
    /**
     * Its text is set by each list callback to a message that fits the list kind.
     */
    @ViewInject(R.id.null_fansinfo_tv)
    TextView null_fansinfo_tv;

    /**
     * Set once in onCreate from the intent extra, and every fetch path branches on it. The extra
     * must be present, because the equals calls on it would throw on null.
     */
    private String fansFromType = "";                     // 粉丝的来源
    VipOperPresenter getUserFollowPresenter = null;      //  查询用户所关注的人员列表
    VipOperPresenter getUserFansPresenter = null;        //  查询用户的粉丝列表
    VipOperPresenter cancelFollowUserPresenter = null;    // 取消关注某人
    VipOperPresenter followUserPresenter = null;         //  关注某人
    /**
     * The ListView inside pullToRefreshListView, whose positions include header rows; the adapter
     * is attached to it only in initListView.
     */
    ListView actualListView = null;
    private FansListAdapter adapter = null;
    /**
     * The rows backing the adapter; initListView clears it for page 1 and appends to it for later
     * pages, and onRestart also clears it.
     */
    private List<UserBean> userbeanList = new ArrayList<>();
    /**
     * Starts at 1, is raised by pull-up, is reset to 1 by every reload, and is stepped back by a
     * failed list request.
     */
    int pageIndex = 1;                                  // 粉丝列表当前页
    /** The page index before a reload in place, put back when it fails, as the rows then stay. */
    private int lastPageIndex = 1;
    /**
     * Set from the total of a non-empty page-1 reply. While it is 0, pull-up never fetches; with
     * total "3" and pageIndex 3, pull-up shows "没有更多数据" instead.
     */
    private int totalPageSize = 0;                       // 粉丝列表总页数

    /**
     * True while a pull-started list request is in flight, so both pull handlers ignore gestures
     * until initListView clears it. onCreate, onRestart and event 109 fetch without setting it.
     */
    private boolean isrefresh = false;
    /** The row whose follow or unfollow is in flight; a failed request puts its flag back. */
    private UserBean followUserBean = null;

    /**
     * The presenters are built before any request so that their callbacks exist when replies
     * arrive. The adapter is created here but attached only by initListView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtility.toActionBar(this);
        EventManager.register(this);

        getUserFollowPresenter = new VipOperPresenter(getUserFollowIView);        //  查询用户所关注的人员列表
        getUserFansPresenter = new VipOperPresenter(getUserFansIView);           //  查询用户的粉丝列表
        cancelFollowUserPresenter = new VipOperPresenter(cancelFollowUserIView);   // 取消关注某人
        followUserPresenter = new VipOperPresenter(followUserIView);              //  关注某人

        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // This second setMode call replaces PULL_FROM_START, leaving the view in BOTH mode so it
        // can be pulled down and up.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setOnRefreshListener(this);
        pullToRefreshListView.setScrollingWhileRefreshingEnabled(true);
        actualListView = pullToRefreshListView.getRefreshableView();
        adapter = new FansListAdapter(this, userbeanList);
        fansFromType = this.getIntent().getExtras().getString("PERSONAL_FANS_FROM_TYPE");
        if (fansFromType.equals("PERSONAL_FANS_FROM_TYPE_MY_FLOW")) {
            initTitleBar("关注");
            getUserFollowPresenter.getUserFollow(AppConfig.sUserBean.user_id, AppConfig.sUserBean.user_token, String.valueOf(pageIndex));         //  查询用户所关注的人员列表,根据自己user_id
        } else if (fansFromType.equals("PERSONAL_FANS_FROM_TYPE_FANS_MY_FLOW")) {                                                                       // 粉丝的关注
            initTitleBar("关注");
            // The other user is the last id in LIST_USER_ID, which onItemClick pushes; the list
            // must be non-empty or get(size() - 1) throws.
            getUserFollowPresenter.getUserFollow(AppConfig.LIST_USER_ID.get(AppConfig.LIST_USER_ID.size() - 1), AppConfig.sUserBean.user_token, String.valueOf(pageIndex));      //   查询用户所关注的人员列表,根据别人user_id
        } else if (fansFromType.equals("PERSONAL_FANS_FROM_TYPE_FANS_FLOW_ME")) {
            initTitleBar("粉丝");
            getUserFansPresenter.getUserFans(AppConfig.LIST_USER_ID.get(AppConfig.LIST_USER_ID.size() - 1), AppConfig.sUserBean.user_token, String.valueOf(pageIndex));    //  查询用户的粉丝列表，根据别人user_id
        } else {
            initTitleBar("粉丝");
            // Any type string not matched above, including "PERSONAL_FANS_FROM_TYPE_FLOW_ME",
            // loads the signed-in user's own fans.
            getUserFansPresenter.getUserFans(AppConfig.sUserBean.user_id, AppConfig.sUserBean.user_token, String.valueOf(pageIndex));                                 //  查询用户的粉丝列表，根据自己user_id
        }
    }

    /**
     * Reloads page 1 for the current type; the isrefresh guard drops a pull that arrives while
     * another pull request is pending.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        if (!isrefresh) {
            // The rows stay until the page-1 reply replaces them in initListView.
            lastPageIndex = pageIndex;
            pageIndex = 1;
            isrefresh = true;
            FansListAdapter.lastposition = -1;

            // Only these four type strings start a request; any other type sends no new fetch.
            switch (fansFromType) {
                case "PERSONAL_FANS_FROM_TYPE_MY_FLOW":
                    getUserFollowPresenter.getUserFollow(AppConfig.sUserBean.user_id, AppConfig.sUserBean.user_token, String.valueOf(pageIndex));
                    break;
                case "PERSONAL_FANS_FROM_TYPE_FLOW_ME":
                    getUserFansPresenter.getUserFans(AppConfig.sUserBean.user_id, AppConfig.sUserBean.user_token, String.valueOf(pageIndex));
                    break;
                case "PERSONAL_FANS_FROM_TYPE_FANS_FLOW_ME":
                    getUserFansPresenter.getUserFans(AppConfig.LIST_USER_ID.get(AppConfig.LIST_USER_ID.size() - 1), AppConfig.sUserBean.user_token, String.valueOf(pageIndex));
                    break;
                case "PERSONAL_FANS_FROM_TYPE_FANS_MY_FLOW":
                    getUserFollowPresenter.getUserFollow(AppConfig.LIST_USER_ID.get(AppConfig.LIST_USER_ID.size() - 1), AppConfig.sUserBean.user_token, String.valueOf(pageIndex));
                    break;
            }

        }
    }

    /**
     * Loads the next page if one is left. For example, pageIndex 2 with totalPageSize 3 requests
     * page 3, which initListView appends.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        if (!isrefresh) {
            isrefresh = true;
            // The page is raised before the request, so a failed reply must step it back, which
            // both list callbacks do.
            if (pageIndex < totalPageSize && totalPageSize > 0) {
                pageIndex++;
                if (fansFromType.equals("PERSONAL_FANS_FROM_TYPE_MY_FLOW")) {
                    getUserFollowPresenter.getUserFollow(AppConfig.sUserBean.user_id, AppConfig.sUserBean.user_token, String.valueOf(pageIndex));
                }
                if (fansFromType.equals("PERSONAL_FANS_FROM_TYPE_FANS_MY_FLOW")) {
                    getUserFollowPresenter.getUserFollow(AppConfig.LIST_USER_ID.get(AppConfig.LIST_USER_ID.size() - 1), AppConfig.sUserBean.user_token, String.valueOf(pageIndex));
                }
                if (fansFromType.equals("PERSONAL_FANS_FROM_TYPE_FLOW_ME")) {
                    getUserFansPresenter.getUserFans(AppConfig.sUserBean.user_id, AppConfig.sUserBean.user_token, String.valueOf(pageIndex));
                }
                if (fansFromType.equals("PERSONAL_FANS_FROM_TYPE_FANS_FLOW_ME")) {
                    getUserFansPresenter.getUserFans(AppConfig.LIST_USER_ID.get(AppConfig.LIST_USER_ID.size() - 1), AppConfig.sUserBean.user_token, String.valueOf(pageIndex));
                }
            } else {
                // No request is made on this path, so isrefresh is cleared here rather than by
                // initListView.
                isrefresh = false;
                // The end of the spinner is posted to run 300 ms later on the view's queue, not
                // called directly.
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


    /**
     * Callback for the following-list requests; both of its branches call initListView, so the
     * spinner ends and isrefresh is cleared even for an empty reply.
     */
    private IView getUserFollowIView = new IView() {             //  查询用户所关注的人员列表
        @Override
        public void handleSuccess(final Object object) {
            // The success object is treated as a UserBeanGroup, and its list is read at once.
            UserBeanGroup userBeanGroup = (UserBeanGroup) object;
            if (userBeanGroup.list.size() != 0) {
                null_fansinfo_lineaer.setVisibility(View.GONE);
                pullToRefreshListView.setVisibility(View.VISIBLE);
                initListView(userBeanGroup);
            } else {
                // An empty reply on any page shows the panel and hides the list. initListView then
                // keeps any rows already held.
                null_fansinfo_lineaer.setVisibility(View.VISIBLE);
                null_fansinfo_tv.setText("亲,您还没有关注的人哦~");
                pullToRefreshListView.setVisibility(View.GONE);
                initListView(userBeanGroup);
            }
        }

        @Override
        public void handleFailed(final String msg) {
            showToastMsg(msg);
            // With null, initListView leaves the rows untouched and only ends the refresh; if no
            // rows are held, it attaches the adapter with an empty list.
            initListView(null);
            // Step back so the next pull-up asks for the same page again; a failed reload of page
            // 1 goes back to the pages still shown. initListView(null) has already ended the
            // refresh spinner and cleared isrefresh.
            if (pageIndex > 1)
                pageIndex--;
            else
                pageIndex = lastPageIndex;
        }

    };

    /**
     * Callback for the fans-list requests, with the same flow as the following-list callback but
     * with its own empty-list text.
     */
    private IView getUserFansIView = new IView() {                // 查询用户的粉丝列表
        @Override
        public void handleSuccess(Object object) {
            UserBeanGroup userBeanGroup = (UserBeanGroup) object;
            if (userBeanGroup.list.size() != 0) {
                null_fansinfo_lineaer.setVisibility(View.GONE);
                pullToRefreshListView.setVisibility(View.VISIBLE);
                initListView(userBeanGroup);
            } else {
                null_fansinfo_lineaer.setVisibility(View.VISIBLE);
                null_fansinfo_tv.setText("亲,您还没有粉丝哦~");
                pullToRefreshListView.setVisibility(View.GONE);
                initListView(userBeanGroup);
            }
        }

        @Override
        public void handleFailed(final String msg) {
            showToastMsg(msg);
            initListView(null);
            // Same step-back rule as the following-list failure: a later page goes back one, and a
            // failed page-1 reload returns to lastPageIndex.
            if (pageIndex > 1)
                pageIndex--;
            else
                pageIndex = lastPageIndex;
        }
    };

    /**
     * Callback for unfollow requests; the row was already switched to "0" when the request was
     * sent.
     */
    private IView cancelFollowUserIView = new IView() {         //  取消关注某人
        @Override
        public void handleSuccess(Object object) {
            // follow_count is kept as a string, so it is parsed, changed and written back, for
            // example "5" becomes "4". A non-numeric value makes parseInt throw.
            AppConfig.sUserBean.follow_count = String.valueOf(Integer.parseInt(AppConfig.sUserBean.follow_count) - 1);
            // Event 104 carries the changed signed-in user bean to EventManager subscribers.
            EventManager.post(104, AppConfig.sUserBean);
        }

        @Override
        public void handleFailed(String msg) {
            showToastMsg(msg);
            // Only the row saved in followUserBean is put back, so this relies on that field still
            // holding the row whose request failed.
            followUserBean.is_follow = "1";
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Callback for follow requests, the mirror of the unfollow callback: on success it adds one to
     * follow_count, for example "5" becomes "6", and on failure it sets the flag back to "0".
     */
    private IView followUserIView = new IView() {                            // 关注某人
        @Override
        public void handleSuccess(Object object) {
            AppConfig.sUserBean.follow_count = String.valueOf(Integer.parseInt(AppConfig.sUserBean.follow_count) + 1);
            EventManager.post(104, AppConfig.sUserBean);
        }

        @Override
        public void handleFailed(String msg) {
            showToastMsg(msg);
            followUserBean.is_follow = "0";
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Merges a list reply into userbeanList and always ends the refresh state. A non-empty reply
     * on page 1 replaces the rows, a later page appends, for example 10 rows plus a 10-row page 2
     * gives 20, and a null or empty reply changes no rows.
     */
    private void initListView(UserBeanGroup userBeanGroup) {
        if (userBeanGroup != null) {
            Log.i("===i", "initListView: " + userBeanGroup.list.toString());
        }
        if (userBeanGroup != null && userBeanGroup.list.size() > 0) {
            if (pageIndex == 1) {
                // total is taken only from page 1; parseInt throws if it is not a number.
                this.totalPageSize = Integer.parseInt(userBeanGroup.total);
                actualListView.setAdapter(adapter);
            }
            if (pageIndex == 1) {
                userbeanList.clear();
            }
            userbeanList.addAll(userBeanGroup.list);
            adapter.setData(userbeanList);

            // Both listeners are set again on every non-empty reply, each time replacing the
            // previous one.
            adapter.setViewListener(new FansPageClickListener() {
                @Override
                public void attentionClick(final int position) {
                    // A user_id of "0" opens the login page instead of sending a request.
                    if (AppConfig.sUserBean.user_id.equals("0")) {
                        // 表示没登录
                        ActivityUtil.next(FansPageActivity.this, LoginPopPagerActivity.class, null, 0, R.anim.alpha_anim_in, -1);
                    } else {
                        // is_follow is "0" when not following and "1" when following. The flag and
                        // the row are switched before the server replies, and back if it fails.
                        if (userbeanList.get(position) != null && userbeanList.get(position).is_follow.equals("0")) {
                            followUserBean = userbeanList.get(position);
                            // getChildAt takes an index among the visible children, so the row's
                            // view index is the adapter position plus the header count minus the
                            // first visible position. For example, position 5 with one header and
                            // first visible 3 gives child 3. The row must be on screen, or the
                            // lookup returns null.
                            ImageView iv_guanzhu = (ImageView) actualListView.getChildAt(position + actualListView.getHeaderViewsCount() - actualListView.getFirstVisiblePosition()).findViewById(R.id.iv_guanzhu);
                            iv_guanzhu.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.guanzhu_icon));
                            followUserPresenter.followUser(AppConfig.sUserBean.user_token, userbeanList.get(position).user_id);
                            userbeanList.get(position).is_follow = "1";
                            adapter.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void cancleAttentionClick(final int position) {
                    if (AppConfig.sUserBean.user_id.equals("0")) {
                        // 表示没登录
                        ActivityUtil.next(FansPageActivity.this, LoginPopPagerActivity.class, null, 0, R.anim.alpha_anim_in, -1);
                    } else {
                        // The unfollow request is sent only from the dialog's OK handler.
                        showOKCancleDialog("不再关注此人？", "提示", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The icon is switched and the dialog closed before the is_follow
                                // check, so they happen even if the row is no longer "1".
                                ImageView iv_guanzhu = (ImageView) actualListView.getChildAt(position + actualListView.getHeaderViewsCount() - actualListView.getFirstVisiblePosition()).findViewById(R.id.iv_guanzhu);
                                iv_guanzhu.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.attention));
                                dismissDiaglog();
                                if (userbeanList.get(position) != null && userbeanList.get(position).is_follow.equals("1")) {
                                    followUserBean = userbeanList.get(position);
                                    cancelFollowUserPresenter.cancelFollowUser(AppConfig.sUserBean.user_token, userbeanList.get(position).user_id);
                                    userbeanList.get(position).is_follow = "0";
                                    adapter.notifyDataSetChanged();

                                }
                            }
                        });
                    }
                }
            });
            // position counts the list's header row, hence position - 1. The tapped user's id is
            // pushed onto LIST_USER_ID, the list from which the other-user types read their id.
            actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Bundle bd = new Bundle();
                    AppConfig.USER_ID = userbeanList.get(position - 1).user_id;
                    AppConfig.LIST_USER_ID.add(AppConfig.USER_ID);
                    bd.putSerializable("FansInfos", userbeanList.get(position - 1));
                    ActivityUtil.next(FansPageActivity.this, FansPersonalPageActivity.class, bd, 0);
                }
            });
        } else if (userbeanList == null || userbeanList.size() <= 0) {
            if (userbeanList == null) {
                userbeanList = new ArrayList<>();
            }
            // Reached only when no rows are held, so a failed or empty later page leaves the rows
            // on screen.
            actualListView.setAdapter(adapter);
            adapter.setData(userbeanList);
        }
        // Runs on every path, so each list reply, whether success or failure, ends the spinner and
        // lets the next pull through.
        isrefresh = false;
        pullToRefreshListView.onRefreshComplete();
    }

    /**
     * Reloads page 1 with the same type choice as onCreate, but clears the rows first; the
     * notifyDataSetChanged at the end empties the shown list before the reply arrives.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to this page reloads from page 1 and drops any pages that were appended
        // earlier, so a failed reload stays at page 1.
        lastPageIndex = 1;
        if (fansFromType.equals("PERSONAL_FANS_FROM_TYPE_MY_FLOW")) {
            initTitleBar("关注");
            pageIndex = 1;
            userbeanList.clear();
            getUserFollowPresenter.getUserFollow(AppConfig.sUserBean.user_id, AppConfig.sUserBean.user_token, String.valueOf(pageIndex));         //  查询用户所关注的人员列表,根据自己user_id
        } else if (fansFromType.equals("PERSONAL_FANS_FROM_TYPE_FANS_MY_FLOW")) {                                                                       // 粉丝的关注
            initTitleBar("关注");
            pageIndex = 1;
            userbeanList.clear();
            getUserFollowPresenter.getUserFollow(AppConfig.LIST_USER_ID.get(AppConfig.LIST_USER_ID.size() - 1), AppConfig.sUserBean.user_token, String.valueOf(pageIndex));      //   查询用户所关注的人员列表,根据别人user_id
        } else if (fansFromType.equals("PERSONAL_FANS_FROM_TYPE_FANS_FLOW_ME")) {
            initTitleBar("粉丝");
            pageIndex = 1;
            userbeanList.clear();
            getUserFansPresenter.getUserFans(AppConfig.LIST_USER_ID.get(AppConfig.LIST_USER_ID.size() - 1), AppConfig.sUserBean.user_token, String.valueOf(pageIndex));    //  查询用户的粉丝列表，根据别人user_id
        } else {
            initTitleBar("粉丝");
            pageIndex = 1;
            userbeanList.clear();
            getUserFansPresenter.getUserFans(AppConfig.sUserBean.user_id, AppConfig.sUserBean.user_token, String.valueOf(pageIndex));                                 //  查询用户的粉丝列表，根据自己user_id
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Receives events posted through EventManager, which onCreate registered this activity with;
     * only what 109 is handled.
     */
    public void onEventMainThread(final PostEvent postEvent) {
        switch (postEvent.what) {
            case 109:
                // Event 109 refetches from page 1, which initListView puts in place of the
                // loaded pages; if it fails they stay, and so does their page index.
                lastPageIndex = pageIndex;
                pageIndex = 1;
                if (fansFromType.equals("PERSONAL_FANS_FROM_TYPE_MY_FLOW")) {
                    initTitleBar("关注");
                    getUserFollowPresenter.getUserFollow(AppConfig.sUserBean.user_id, AppConfig.sUserBean.user_token, String.valueOf(pageIndex));         //  查询用户所关注的人员列表,根据自己user_id
                } else if (fansFromType.equals("PERSONAL_FANS_FROM_TYPE_FANS_MY_FLOW")) {                                                                       // 粉丝的关注
                    initTitleBar("关注");
                    // Unlike onCreate, this takes the second-to-last id in LIST_USER_ID, so it
                    // needs at least two entries.
                    getUserFollowPresenter.getUserFollow(AppConfig.LIST_USER_ID.get(AppConfig.LIST_USER_ID.size() - 2), AppConfig.sUserBean.user_token, String.valueOf(pageIndex));      //   查询用户所关注的人员列表,根据别人user_id
                } else if (fansFromType.equals("PERSONAL_FANS_FROM_TYPE_FANS_FLOW_ME")) {
                    initTitleBar("粉丝");
                    getUserFansPresenter.getUserFans(AppConfig.LIST_USER_ID.get(AppConfig.LIST_USER_ID.size() - 2), AppConfig.sUserBean.user_token, String.valueOf(pageIndex));    //  查询用户的粉丝列表，根据别人user_id
                } else {
                    initTitleBar("粉丝");
                    getUserFansPresenter.getUserFans(AppConfig.sUserBean.user_id, AppConfig.sUserBean.user_token, String.valueOf(pageIndex));                                 //  查询用户的粉丝列表，根据自己user_id
                }
                break;
        }
    }

    /**
     * Calls removeIView on each presenter that was built, and then undoes onCreate's EventManager
     * registration. The null checks cover a destroy that happens before the presenters were
     * created.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (getUserFollowPresenter != null) {
            getUserFollowPresenter.removeIView();
        }
        if (getUserFansPresenter != null) {
            getUserFansPresenter.removeIView();
        }
        if (cancelFollowUserPresenter != null) {
            cancelFollowUserPresenter.removeIView();
        }
        if (followUserPresenter != null) {
            followUserPresenter.removeIView();
        }
        EventManager.unregister(this);
    }

}
