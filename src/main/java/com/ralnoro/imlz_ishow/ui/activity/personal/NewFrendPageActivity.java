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
 * 通知页面
 */
@ContentView(R.layout.activity_new_frend_page)
public class NewFrendPageActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2 {
    /**
     * The raw OnRefreshListener2 type is why both callbacks take a raw PullToRefreshBase.
     */
    @ViewInject(R.id.pull_refresh_list)
    PullToRefreshListView pullToRefreshListView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initTitleBar("通知");

        pullToRefreshListView.setOnRefreshListener(this);
        // BOTH enables pull-down and pull-up, and each only shows a toast and ends the pull.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

        ArrayList<UserBean> list = new ArrayList<>();
        // Ten local entries, with the index 0 to 9 appended to both the nickname and the
        // signature.
        for(int i = 0 ; i < 10; i ++){
            UserBean userBean = new UserBean();
            userBean.user_nick_name = "神马都拍助手"+i;
            userBean.user_signature = "关注我哦,给你快乐关注我哦,给你快乐关注我哦,给你快乐关注我哦,给你快乐关注我哦,给你快乐"+i;
            userBean.user_image = "";

            list.add(userBean);
        }

        FansListAdapter adapter = new FansListAdapter(this, list);
        ListView actualListView = pullToRefreshListView.getRefreshableView();
        actualListView.setAdapter(adapter);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        Toast.makeText(this,"onPullDownToRefresh",Toast.LENGTH_SHORT).show();
        pullToRefreshListView.onRefreshComplete();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        Toast.makeText(this,"onPullUpToRefresh",Toast.LENGTH_SHORT).show();
        pullToRefreshListView.onRefreshComplete();
    }
}
