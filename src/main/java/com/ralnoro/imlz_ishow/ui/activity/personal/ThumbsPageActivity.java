/*
 * Screen that reads a source-type string from its launch intent and shows locally built users
 * through FansListAdapter in a list that can be pulled from both ends.
 */
package com.ralnoro.imlz_ishow.ui.activity.personal;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralnoro.imlz_ishow.R;
import com.ralnoro.imlz_ishow.bean.UserBean;
import com.ralnoro.imlz_ishow.ui.activity.BaseActivity;
import com.ralnoro.imlz_ishow.ui.adapter.FansListAdapter;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * The list is filled with ten UserBean rows built locally. The refresh callbacks only show a
 * toast and end the pull.
 */
@ContentView(R.layout.activity_thumbs_page)
public class ThumbsPageActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2 {
    @ViewInject(R.id.pull_refresh_list)
    PullToRefreshListView pullToRefreshListView;
    /**
     * The default is replaced in onCreate by the intent extra; Bundle.getString gives null if the
     * key is absent.
     */
    private String fansFromType = "PERSONAL_FANS_FROM_TYPE_NEWFREND";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras returns null when the intent carries no extras, so this screen must be started
        // with a Bundle or the next line throws NullPointerException.
        Bundle bundle = getIntent().getExtras();
        fansFromType = bundle.getString("PERSONAL_FANS_FROM_TYPE");
        initTitleBar("赞我");
        pullToRefreshListView.setOnRefreshListener(this);
        // BOTH lets both the pull-down and pull-up callbacks fire.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        ArrayList<UserBean> list = new ArrayList<UserBean>();
        for (int i = 0; i < 10; i++) {
            UserBean userBean = new UserBean();
            userBean.user_nick_name = "小蜜桃" + i;
            userBean.user_signature = "关注我哦,给你快乐关注我哦,给你快乐关注我哦,给你快乐关注我哦,给你快乐";
            userBean.user_image = "";
            list.add(userBean);
        }
        FansListAdapter adapter = new FansListAdapter(this, list);
        // The adapter goes on the inner ListView that the pull-to-refresh wrapper holds.
        ListView actualListView = pullToRefreshListView.getRefreshableView();
        actualListView.setAdapter(adapter);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        Toast.makeText(this, "onPullDownToRefresh", Toast.LENGTH_SHORT).show();
        // onRefreshComplete stops the refresh indicator right away, since no request is made.
        pullToRefreshListView.onRefreshComplete();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        Toast.makeText(this, "onPullUpToRefresh", Toast.LENGTH_SHORT).show();
        pullToRefreshListView.onRefreshComplete();
    }
}
