/*
 * Shows the launch screen in full screen and picks one of two paths from the stored first-login
 * flag. When the flag is "0", a four-page ViewPager guide with a circle indicator is shown, and
 * tapping the image on the last page stores "1" and opens MainActivity. Otherwise a single start
 * image is shown and MainActivity opens after 2000 ms through a Handler, or at once on tap, which
 * first cancels the pending post. Back presses act only during the guide, where two presses within
 * 2000 ms quit the whole app.
 */
package com.ralnoro.imlz_ishow.ui.activity.personal;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ralnoro.imlz_ishow.R;
import com.ralnoro.imlz_ishow.ui.activity.BaseActivity;
import com.ralnoro.imlz_ishow.ui.activity.MainActivity;
import com.ralnoro.imlz_ishow.ui.adapter.SamplePagerAdapter;
import com.ralnoro.imlz_ishow.ui.utils.ActivityManageUtil;
import com.ralnoro.imlz_ishow.ui.utils.ActivityUtil;
import com.ralnoro.imlz_ishow.ui.utils.UserSharedPreferences;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_guide_page)
public class GuidePageActivity extends BaseActivity {
    @ViewInject(R.id.guide_viewpager)
    ViewPager guide_viewpager;
    @ViewInject(R.id.guide_indicator)
    CircleIndicator guide_indicator;
    @ViewInject(R.id.guide_start)
    ImageView guide_start;
    @ViewInject(R.id.guide_box)
    RelativeLayout guide_box;

    /**
     * Posts the delayed jump to MainActivity; kept as a field so the tap handler can cancel that
     * post.
     */
    private Handler handler = new Handler();
    /**
     * Time of the last back press that showed the exit hint; it starts at 0, so the first press
     * always shows the hint.
     */
    private long lastTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setFullScreen();

        // Only the exact string "0" means the guide has not been finished; any other stored value
        // takes the splash path.
        if (UserSharedPreferences.getInstance(this).getFirstLogin().equals("0")) {
            guide_start.setVisibility(View.GONE);
            guide_box.setVisibility(View.VISIBLE);

            LayoutInflater inflater = getLayoutInflater();
            View view1 = inflater.inflate(R.layout.guide_item01, null);
            View view2 = inflater.inflate(R.layout.guide_item02, null);
            View view3 = inflater.inflate(R.layout.guide_item03, null);
            View view4 = inflater.inflate(R.layout.guide_item04, null);
            ArrayList<View> pageview = new ArrayList<View>();
            pageview.add(view1);
            pageview.add(view2);
            pageview.add(view3);
            pageview.add(view4);
            guide_viewpager = (ViewPager) findViewById(R.id.guide_viewpager);
            guide_indicator = (CircleIndicator) findViewById(R.id.guide_indicator);
            SamplePagerAdapter mAdapter = new SamplePagerAdapter(pageview);
            guide_viewpager.setAdapter(mAdapter);
            guide_indicator.setViewPager(guide_viewpager);
            // Registering the indicator's observer lets the dots redraw if the adapter's data
            // changes after setViewPager.
            mAdapter.registerDataSetObserver(guide_indicator.getDataSetObserver());

            // Only the fourth page's image ends the guide; the flag is stored before navigating so
            // the next launch takes the splash path.
            ImageView iv_guide_page = (ImageView) view4.findViewById(R.id.iv_guide_page);
            iv_guide_page.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserSharedPreferences.getInstance(GuidePageActivity.this).setFirstLogin("1");
                    ActivityUtil.next(GuidePageActivity.this, MainActivity.class, R.anim.alpha_anim_in, R.anim.alpha_anim_out);
                    finish();
                }
            });
        } else {
            guide_start.setVisibility(View.VISIBLE);
            guide_box.setVisibility(View.GONE);

            guide_start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling the pending post prevents a second MainActivity launch two
                    // seconds after the tap.
                    handler.removeCallbacksAndMessages(null);
                    ActivityUtil.next(GuidePageActivity.this, MainActivity.class, R.anim.alpha_anim_in, R.anim.alpha_anim_out);
                    finish();
                }
            });

            // Runs on the main thread after 2000 ms unless the tap handler has removed it first.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ActivityUtil.next(GuidePageActivity.this, MainActivity.class, R.anim.alpha_anim_in, R.anim.alpha_anim_out);
                    finish();
                }
            }, 2000);
        }
    }

    /**
     * 全屏显示
     */
    private void setFullScreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onBackPressed() {
        // Outside the guide the press is ignored: super.onBackPressed is never called, so back
        // cannot leave the splash.
        if (UserSharedPreferences.getInstance(this).getFirstLogin().equals("0")) {
            boolean isQuit = false;
            long currentTime = System.currentTimeMillis();
            // For example, presses at t=5000 and t=6500 differ by 1500, which is under 2000, so
            // the app quits; a second press at t=7500 would instead show the hint again and
            // restart the window.
            if (currentTime - lastTime < 2000) {
                isQuit = true;
            } else {
                Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
                lastTime = currentTime;
            }
            if (isQuit) {
                try {
                    // Finishes every tracked activity before ending the process; any exception is
                    // swallowed, so this press never crashes.
                    ActivityManageUtil.getActivityManager().popAllActivity();
                    System.exit(0);
                    android.os.Process.killProcess(android.os.Process.myPid());
                } catch (Exception e) {
                }
            }
        }
    }
}
