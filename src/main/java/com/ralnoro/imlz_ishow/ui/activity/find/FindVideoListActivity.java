/*
 * Opens a screen that lists the videos of one discover topic. It takes a category id (extra
 * "position") and an optional Topics object from the launching intent, and uses the topic name as
 * the title. It then passes both values unchanged to a FindVideoListFragment placed in the content
 * container.
 */
package com.ralnoro.imlz_ishow.ui.activity.find;

import android.os.Bundle;
import android.text.TextUtils;

import com.ralnoro.imlz_ishow.R;
import com.ralnoro.imlz_ishow.bean.Topics;
import com.ralnoro.imlz_ishow.ui.activity.BaseActivity;
import com.ralnoro.imlz_ishow.ui.fragment.FindVideoListFragment;
import com.ralnoro.imlz_ishow.ui.utils.CommonUtility;
import com.ralnoro.imlz_ishow.ui.utils.FragmentUtils;

import org.xutils.view.annotation.ContentView;

/**
 * 发现里面的话题列表
 */
@ContentView(R.layout.activity_find_video_list)
public class FindVideoListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtility.toActionBar(this);

        // getExtras() must be non-null, so the launcher has to put at least one extra.
        String cat_id = getIntent().getExtras().getString("position");
        Topics topics = (Topics) getIntent().getExtras().getSerializable("DISCOVER_INFO_DATA");

        if (topics != null && !TextUtils.isEmpty(topics.topic_name)) {
            String title = topics.topic_name;
            // Names longer than 8 characters keep their first 8 and gain "...", so a 10-character
            // name shows as 8 characters plus the ellipsis.
            if(title.length() > 8){
                title = title.substring(0, 8) + "...";
            }
            initTitleBar(title);
        } else {
            initTitleBar("发现视频");
        }

        FindVideoListFragment fragment = new FindVideoListFragment();
        Bundle bd = new Bundle();
        // The same keys as the intent are reused, so the fragment reads them exactly as the
        // activity did; topics may be null here.
        bd.putString("position", cat_id);
        bd.putSerializable("DISCOVER_INFO_DATA", topics);
        fragment.setArguments(bd);
        FragmentUtils.addFragment(getSupportFragmentManager(), R.id.ll_content, fragment);
    }
}
