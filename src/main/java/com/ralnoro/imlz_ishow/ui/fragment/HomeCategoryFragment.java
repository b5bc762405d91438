/*
 * Shows a fixed search hint and hosts one VideoListFragment in its ll_video_box container, reading
 * a "position" argument that is only logged.
 */
package com.ralnoro.imlz_ishow.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.ralnoro.imlz_ishow.R;
import com.ralnoro.imlz_ishow.ui.utils.FragmentUtils;
import com.ralnoro.imlz_ishow.ui.utils.LogTool;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 搜索分类栏
 */
@ContentView(R.layout.fragment_category_page)
public class HomeCategoryFragment extends BaseFragment {
    private int position;
    @ViewInject(R.id.tv_search_tip)
    TextView tv_search_tip;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must be present because getInt is called on them directly; a missing
        // "position" key yields 0.
        position = getArguments().getInt("position");
        LogTool.d("position:"+position);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The hint is a fixed string, not taken from the arguments or from loaded data.
        tv_search_tip.setText("大家都在搜:微微一笑很倾城");
        FragmentManager manager =getChildFragmentManager();
        // The VideoListFragment is added into ll_video_box once; when this view is created again
        // the child manager puts the same one back.
        if(manager.findFragmentById(R.id.ll_video_box)==null) {
            FragmentUtils.addFragment(manager, R.id.ll_video_box, new VideoListFragment());
        }
    }
}
