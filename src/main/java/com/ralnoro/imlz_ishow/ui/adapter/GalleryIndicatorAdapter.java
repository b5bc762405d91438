/*
 * Supplies gallery pages from a list of BannerBean. Each page shows banner_image loaded by xUtils
 * and a caption from banner_title that is hidden when empty. Views are reused through a Holder
 * stored as the row's tag. The list must be set, by the two-argument constructor or by setImages,
 * and must be non-empty before the gallery asks for items, because every lookup divides by its
 * size.
 */
package com.ralnoro.imlz_ishow.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnoro.imlz_ishow.R;
import com.ralnoro.imlz_ishow.bean.BannerBean;

import java.util.ArrayList;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Feeds a gallery that appears to loop. The count is reported as Integer.MAX_VALUE, and getItem
 * and getView map every position back onto the banner list with a modulo.
 */
public class GalleryIndicatorAdapter extends BaseAdapter {

    private Context mcontext;

    private ArrayList<BannerBean> mList;

    public GalleryIndicatorAdapter(Context mContext) {
        this.mcontext = mContext;
    }

    public GalleryIndicatorAdapter(Context context, ArrayList<BannerBean> images) {
        mcontext = context;
        mList = images;

        // Built only in the two-argument constructor. Images are cropped to the ImageView and
        // stretched with FIT_XY, skip the memory cache, and show fixed drawables while loading and
        // on failure.
        imageOptions = new ImageOptions.Builder()
                .setCrop(true)// 根据ImageView裁剪
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setUseMemCache(false)//不使用内存缓存
                .setLoadingDrawableId(R.drawable.banner_sads)//加载中默认显示图片
                .setFailureDrawableId(R.drawable.failed_to_load)//加载失败后默认显示图片
                .build();
    }


    private ImageOptions imageOptions;

    private void initImageBannerOptions(){

    }

    public void setImages(ArrayList<BannerBean> list){
        mList = list;
    }

    /**
     * Keeps the two child views found once per inflated row, so rebinding a recycled row skips
     * findViewById.
     */
    static class Holder {
        ImageView headline_gallery_imageview;
        TextView bottom_desc_word;
    }

    @Override
    public int getCount() {
        // This near-endless count lets the gallery keep scrolling. The real banner comes from
        // position % mList.size() in getItem and getView.
        return Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        // With 3 banners, position 7 gives 7 % 3 = 1, the second banner.
        return mList.get(position % mList.size());
    }

    @Override
    public long getItemId(int position) {
        // The raw position is returned, so repeated copies of one banner get different ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder _Holder;
        if (convertView == null) {
            _Holder = new Holder();
            convertView = LayoutInflater.from(mcontext).inflate(
                    R.layout.headline_gallery_item, null);
            _Holder.headline_gallery_imageview = (ImageView) convertView
                    .findViewById(R.id.headline_gallery_imageview);
            _Holder.bottom_desc_word = (TextView) convertView
                    .findViewById(R.id.bottom_desc_word);
            convertView.setTag(_Holder);
        } else {
            _Holder = (Holder) convertView.getTag();
        }
        int mPosition = position % mList.size();
        // Both branches below set the caption's visibility, so a recycled row never keeps the
        // previous banner's caption state.
        x.image().bind(_Holder.headline_gallery_imageview,mList.get(mPosition).banner_image,imageOptions);

        //判断是否为空，若空则进行隐藏
        if(!TextUtils.isEmpty(mList.get(mPosition).banner_title)){
            //设置 描述内容的 值
            _Holder.bottom_desc_word.setText(mList.get(mPosition).banner_title);
            //设置可见度
            _Holder.bottom_desc_word.setVisibility(View.VISIBLE);
        }else{
            //设置不可见
            _Holder.bottom_desc_word.setVisibility(View.GONE);
        }

        return convertView;
    }

}
