/*
 * Confirms that feedback was sent, and sends back navigation to the settings page rather than to
 * the feedback form.
 */
package com.ralnoro.imlz_ishow.ui.activity.personal;

import android.os.Bundle;

import com.ralnoro.imlz_ishow.R;
import com.ralnoro.imlz_ishow.ui.activity.BaseActivity;
import com.ralnoro.imlz_ishow.ui.utils.ActivityUtil;
import com.ralnoro.imlz_ishow.ui.utils.CommonUtility;

import org.xutils.view.annotation.ContentView;

/**
 * 功能：意见反馈成功页面
 */
@ContentView(R.layout.activity_amendments_success_page)
public class AmendmentsSuccessPageActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtility.toActionBar(this);
        initTitleBar("意见反馈");
    }

    /**
     * Replaces the default pop so back lands on SetupPageActivity with the pages above it cleared.
     */
    @Override
    public void onBackPressed() {
        // 将之前所有的stack中的activity移出其栈，重新定义回退前进按钮功能
        ActivityUtil.backActivityWithClearTop(this, SetupPageActivity.class);

    }
}
