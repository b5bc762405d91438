/*
 * Gives BaseAdapter-based list adapters one shared xUtils image configuration: cropped images, a
 * placeholder while loading, a failure image, and memory caching.
 */
package com.ralnoro.imlz_ishow.ui.adapter;

import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralnoro.imlz_ishow.R;

import org.xutils.image.ImageOptions;

public abstract class AppAdapter extends BaseAdapter {
    /**
     * Package-visible for subclasses, though a subclass that declares its own imageOptions field
     * hides this one inside its own code.
     */
    ImageOptions imageOptions = new ImageOptions.Builder()
            .setCrop(true) // 很多时候设置了合适的scaleType也不需要它.
            .setPlaceholderScaleType(ImageView.ScaleType.FIT_XY) // loading时显示的scaleType.
            .setImageScaleType(ImageView.ScaleType.CENTER_CROP) // loading完成时显示的scaleType.
            .setUseMemCache(true).setLoadingDrawableId(R.drawable.sads_two)
            .setFailureDrawableId(R.drawable.failed_to_load).build();
}
