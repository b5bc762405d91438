/*
 * Second test screen for checking event delivery between activities. It registers with
 * EventManager on create and logs any PostEvent it receives. Its button appends a press count to
 * the shared user id and posts a PostEvent with what 1 carrying that bean. It unregisters in
 * onDestroy.
 */
package com.ralnoro.imlz_ishow.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.ralnoro.imlz_ishow.R;
import com.ralnoro.imlz_ishow.bean.PostEvent;
import com.ralnoro.imlz_ishow.config.AppConfig;
import com.ralnoro.imlz_ishow.ui.utils.EventManager;
import com.ralnoro.imlz_ishow.ui.utils.LogTool;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

/**
 * @类描述：测试类Pure
 * @功能描述：
 */
@ContentView(R.layout.activity_test_pure)
public class TestPureActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventManager.register(this);
    }

    public void onEventMainThread(PostEvent postEvent) {
        LogTool.d("TestPureActivity postEvent:" + postEvent.what + " postEvent:" + postEvent.object);
    }

    int click = 0;

    @Event(value = R.id.btn_postevent2)
    private void postEvent2( View  view) {
        click++;
        // Each press rewrites the shared user id; the third press sets it to "88883". This counter
        // is separate from TestActivity's.
        AppConfig.sUserBean.user_id = "8888" + click;
        PostEvent event = new PostEvent();
        event.what = 1;
        event.object = AppConfig.sUserBean;
        EventManager.post(event);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventManager.unregister(this);
    }
}
