/*
 * Shows a looping image banner made of an AutoGallery of images and a FlowIndicator of dots that
 * follows the selected image. setADDatas stores the banner list, swapping a null or empty list for
 * one blank entry, and then calls initView. initView sizes the dots and gallery, feeds the
 * adapter, picks a starting position and attaches the listeners. Gallery positions are turned back
 * into list indices by taking them modulo the list length, both for the dots and for clicks passed
 * to the CommonClickListener.
 */
package com.ralnoro.imlz_ishow.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.ralnoro.imlz_ishow.R;
import com.ralnoro.imlz_ishow.bean.BannerBean;
import com.ralnoro.imlz_ishow.bean.BannerBeanGroup;
import com.ralnoro.imlz_ishow.interfaces.CommonClickListener;
import com.ralnoro.imlz_ishow.ui.adapter.GalleryIndicatorAdapter;

/**
 * 自己的广告条框架（AutoGallery+FlowIndicator）
 */
public class AutoADView extends LinearLayout {
    private Context mcontext = null;
    private BannerBeanGroup mbannerBeanGroup = new BannerBeanGroup();
    private int circleSelectedPosition = 0;// 圈圈被选中位置
    private int gallerySelectedPositon = 0;// gallery被选中位置
    private GalleryIndicatorAdapter mgalleryIndicatorAdapter = null;
    private CommonClickListener mcommonClickListener = null;
    private AutoGallery headline_image_gallery;
    private FlowIndicator  galleryFlowIndicator;

    public AutoADView(Context context) {
        super(context);
        mcontext = context;
        LayoutInflater.from(context).inflate(R.layout.fragment_ad, this);
        headline_image_gallery =  (AutoGallery) findViewById(R.id.headline_image_gallery);
        galleryFlowIndicator =   (FlowIndicator) findViewById(R.id.headline_circle_indicator);
        // Loads the empty group, so one blank banner shows until real data is set.
        setADDatas(mbannerBeanGroup);

   }

    public void  setCommonClickListener(CommonClickListener commonClickListener) {
        this.mcommonClickListener = commonClickListener;
    }

    private void initView() {

        if (mbannerBeanGroup == null) {
            return;
        }
        // At least 1, because the only caller, setADDatas, never passes an empty list.
        final int topSize = mbannerBeanGroup.list.size();
        galleryFlowIndicator.setCount(topSize);
        galleryFlowIndicator.setSeletion(circleSelectedPosition);

        headline_image_gallery.setLength(topSize);
        // The adapter is created and attached once, then reused with new images on later
        // setADDatas calls.
        if (mgalleryIndicatorAdapter == null) {
            mgalleryIndicatorAdapter = new GalleryIndicatorAdapter(mcontext);
            headline_image_gallery.setAdapter(mgalleryIndicatorAdapter);
        }
        mgalleryIndicatorAdapter.setImages(mbannerBeanGroup.list);
        mgalleryIndicatorAdapter.notifyDataSetChanged();
        // Starts well past zero while keeping the same dot. For example, 3 banners with dot 1
        // selected give 3*20+1 = 61, and 61 % 3 = 1.
        gallerySelectedPositon = topSize * 20 + circleSelectedPosition;
        headline_image_gallery.setSelection(gallerySelectedPositon);
        // A single banner, including the blank placeholder, is not auto-scrolled.
        if (topSize > 1) {
            headline_image_gallery.start();
        }
        headline_image_gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                gallerySelectedPositon = position;
                // getLength returns the length set above. For example, position 62 with 3 banners
                // lights dot 2.
                circleSelectedPosition = (gallerySelectedPositon)% headline_image_gallery.getLength();
                galleryFlowIndicator.setSeletion(circleSelectedPosition);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        headline_image_gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                // Uses the same modulo mapping, so the listener receives an index into the banner
                // list. Nothing is sent if no listener is set.
                int  clickposition = position%headline_image_gallery.getLength();
                if (mcommonClickListener != null) {
                    mcommonClickListener.itemClick(clickposition);
                }
            }
        });

   }

    /**
     * 设置广告语数据
     *
     * @param bannerBeanGroup
     */
    public void setADDatas(BannerBeanGroup bannerBeanGroup) {
        // The placeholder keeps the list non-empty, which the modulo and indicator code in
        // initView depend on.
        if (bannerBeanGroup == null || bannerBeanGroup.list.size() <= 0) {
            bannerBeanGroup = new BannerBeanGroup();
            BannerBean bannerBean = new BannerBean();
            bannerBean.banner_title = "";
            bannerBean.banner_image = "";
            bannerBean.banner_link = "";
            bannerBeanGroup.list.add(bannerBean);
        }
        this.mbannerBeanGroup = bannerBeanGroup;
        initView();
    }

 }
