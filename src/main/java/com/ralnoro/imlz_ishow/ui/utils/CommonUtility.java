/*
 * Static helpers: one makes the status bar translucent on API 19 and above, the other builds
 * xUtils image options sized to half the screen width.
 */
package com.ralnoro.imlz_ishow.ui.utils;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ralnoro.imlz_ishow.R;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;

/**
 * Screen and image helpers shared by the screens.
 */
public class CommonUtility {

    /** Makes the status bar translucent, so the screen is drawn under it (immersive status bar). */
    public static void toActionBar(Activity activity) {
        // FLAG_TRANSLUCENT_STATUS exists only from KitKat, so older devices keep an opaque bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Image options of a two-column grid cell: type 1 is the tall cell (height 1.2 times the
     * width), any other type the square one.
     */
    public static ImageOptions initImageOptions_list(int type) {
        // For example, a 1080 px wide screen gives 540x648 for type 1 and 540x540 otherwise;
        // integer division drops any remainder.
        int width = DensityUtil.getScreenWidth() / 2;
        return new ImageOptions.Builder()
                .setSize(width, type == 1 ? width * 6 / 5 : width)
                .setCrop(true)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setLoadingDrawableId(R.drawable.sads_two)
                .setFailureDrawableId(R.drawable.failed_to_load)
                .build();
    }
}
