/*
 * Binds a list of ZanVideoBean items into staggered-grid cells, reusing each cell's child views
 * through a ViewHolder stored as the view tag. getView picks an image height ratio and image
 * options by position parity, fills in the title, counts and share badge, then shows either a
 * comment box or an uploader box depending on share_video_owner_type. A delete tap reports the
 * item's position to the CommonClickListener set through setDeleteVideo. The static lastPosition
 * is shared by every adapter instance, so only cells further down than any shown before slide in;
 * callers reset it to -1 when they reload.
 */
package com.ralnoro.imlz_ishow.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.etsy.android.grid.util.DynamicHeightImageView;
import com.ralnoro.imlz_ishow.IMAppApplication;
import com.ralnoro.imlz_ishow.R;
import com.ralnoro.imlz_ishow.bean.ZanVideoBean;
import com.ralnoro.imlz_ishow.interfaces.CommonClickListener;
import com.ralnoro.imlz_ishow.ui.utils.CommonUtility;
import com.ralnoro.imlz_ishow.ui.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.xutils.x;

public class VideoListAdapter extends BaseAdapter {
    private static final String TAG = "===MyPhotoAdapter";
    private final LayoutInflater mLayoutInflater;
    private final Random mRandom;
    /**
     * Static, so the cached ratios outlive the adapter and are shared by all instances, keyed by
     * list position.
     */
    private static final SparseArray<Double> sPositionHeightRatios = new SparseArray<Double>();
    Context context;
    private List<ZanVideoBean> data;
    //记录item条目的位置
    public static int lastPosition = -1;
    private CommonClickListener listener=null;
    public VideoListAdapter(Context context, List<ZanVideoBean> data){
        mLayoutInflater = LayoutInflater.from(context);
        mRandom = new Random();

        this.context = context;
        this.data = data;
    }
    /**
     * Keeps the caller's list reference rather than a copy, so getCount and getItem read whatever
     * that list holds afterwards.
     */
    public void setData(List<ZanVideoBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Appends to the current list, creating one first if none was set; the passed list must be
     * non-null because addAll iterates it.
     */
    public void addData(List<ZanVideoBean> data) {
        if (this.data == null) {
            this.data = new ArrayList();
        }
        this.data.addAll(data);
        notifyDataSetChanged();
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // A null convertView means there is no recycled cell, so one is inflated and its children
        // are looked up once; otherwise the holder saved by setTag is reused.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(
                    R.layout.list_item_dynamic_view, parent, false);

            vh = new ViewHolder();

            vh.di_videoimage = (DynamicHeightImageView) convertView.findViewById(R.id.iv_content_img);
            vh.tv_name=(TextView)convertView.findViewById(R.id.tv_name);
            vh.tv_title=(TextView)convertView.findViewById(R.id.tv_title);
            vh.tv_comments_count=(TextView)convertView.findViewById(R.id.tv_comments_count);
            vh.tv_praise_count=(TextView)convertView.findViewById(R.id.tv_praise_count);
            vh.ll_user=(LinearLayout)convertView.findViewById(R.id.ll_user);
            vh.iv_user_img=(CircleImageView)convertView.findViewById(R.id.iv_user_img);
            vh.ll_user_box=(LinearLayout)convertView.findViewById(R.id.ll_user_box);
            vh.ll_comments_box=(LinearLayout)convertView.findViewById(R.id.ll_comments_box);
            vh.delete_linearlayout=(LinearLayout)convertView.findViewById(R.id.delete_linearlayout);
            vh.list_item_dynamic=(LinearLayout)convertView.findViewById(R.id.list_item_dynamic);
            vh.share_image=(ImageView)convertView.findViewById(R.id.share_image);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // The random per-position ratio is fetched and logged, while the height applied below
        // comes from position parity, e.g. position 4 gets 1.2 and position 5 gets 1.
        double positionHeight = getPositionRatio(position);
        Log.d(TAG, "getView position:" + position + " h:" + positionHeight);
        if(position%2==0){
            vh.di_videoimage.setHeightRatio(1.2);
        }else{
            vh.di_videoimage.setHeightRatio(1);
        }


        ZanVideoBean shareVideoBean = (ZanVideoBean)getItem(position);

        // The test holds for odd positions, so position 1 loads with options 2 and position 0 with
        // options 1.
        if((position+1)%2 == 0){
            x.image().bind(vh.di_videoimage, shareVideoBean.share_image, CommonUtility.initImageOptions_list(2));
        }else{
            x.image().bind(vh.di_videoimage, shareVideoBean.share_image, CommonUtility.initImageOptions_list(1));
        }
        vh.tv_title.setText(shareVideoBean.share_name);
        vh.tv_praise_count.setText(shareVideoBean.video_zan_count);
        // is_share must be non-null since equals is called on it; only the exact string "1" shows
        // the share badge.
        if(shareVideoBean.is_share.equals("1")){
            vh.share_image.setVisibility(View.VISIBLE);
        }else{
            vh.share_image.setVisibility(View.GONE);
        }
        if(shareVideoBean.share_video_owner_type.equals("PERSONAL_DELETE_LINEARLAYOUT")){
            vh.delete_linearlayout.setVisibility(View.VISIBLE);
            // A new listener is set on every bind, so the captured position matches the current
            // item even when the cell was recycled from another position.
            vh.delete_linearlayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null)listener.itemClick(position);
                }
            });
        }else{
            vh.delete_linearlayout.setVisibility(View.GONE);
        }
        // Self-owned items show the comment count and hide the uploader; all others show the
        // uploader's nick name and avatar and hide the comment box.
        if(shareVideoBean.share_video_owner_type.equals("SHARE_VIDEO_OWNER_TYPE_SELF")){
            vh.tv_comments_count.setText(shareVideoBean.comment_count);
            vh.ll_comments_box.setVisibility(View.VISIBLE);
            vh.ll_user_box.setVisibility(View.GONE);
        }else{
            vh.tv_name.setText(shareVideoBean.user_nick_name);
            x.image().bind(vh.iv_user_img, shareVideoBean.user_image, IMAppApplication.getInstance().imageOptions);
            vh.ll_comments_box.setVisibility(View.GONE);
            vh.ll_user_box.setVisibility(View.VISIBLE);
        }


        setAnimation(vh.list_item_dynamic, position);
        return convertView;
    }

    /**
     * Returns the cached ratio or makes a new one; 0.0 marks a missing entry, which works because
     * generated ratios are at least 1.0 and so never equal 0.
     */
    private double getPositionRatio(final int position) {
        double ratio = sPositionHeightRatios.get(position, 0.0);
        // if not yet done generate and stash the columns height
        if (ratio == 0) {
            ratio = getRandomHeightRatio();
            sPositionHeightRatios.append(position, ratio);
            Log.d(TAG, "getPositionRatio:" + position + " ratio:" + ratio);
        }
        return ratio;
    }

    /**
     * Because lastPosition only grows, scrolling back to position 3 after reaching 10 plays no
     * animation; only a reset to -1 plays it again.
     */
    private void setAnimation(View viewToAnimate, int position)
    {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition)
        {
            Animation animation = AnimationUtils.loadAnimation(viewToAnimate.getContext(), R.anim.item_bottom_in);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    public void setDeleteVideo(CommonClickListener listener){
        this.listener = listener;
    }

    /**
     * A draw of 0.4 gives 0.2 + 1.0 = 1.2; the result never reaches 1.5 because nextDouble stays
     * below 1.
     */
    private double getRandomHeightRatio() {
        return (mRandom.nextDouble() / 2.0) + 1.0; // height will be 1.0 - 1.5
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an item's id changes whenever setData or addData
        // shifts the list.
        return position;
    }

    static class ViewHolder {
        DynamicHeightImageView di_videoimage;
        TextView tv_name;
        TextView tv_title;
        TextView tv_comments_count;
        TextView tv_praise_count;
        LinearLayout ll_user;
        CircleImageView iv_user_img;
        LinearLayout ll_user_box;
        LinearLayout ll_comments_box;
        LinearLayout delete_linearlayout;
        LinearLayout list_item_dynamic;
        ImageView share_image;
    }
}
