/*
 * Feeds a ListView-style widget with comment rows, reusing the fans_list_item layout: each row
 * shows the commenter's nickname, the comment text and a circular avatar loaded through xUtils.
 * The list is held by reference; setData swaps it, addData appends to it, and both call
 * notifyDataSetChanged so the widget rebinds its rows. getView recycles row views through a
 * ViewHolder stored in the view tag, and hides the follow icon that the shared layout carries.
 */
package com.ralnoro.imlz_ishow.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnoro.imlz_ishow.R;
import com.ralnoro.imlz_ishow.bean.CommentBean;
import com.ralnoro.imlz_ishow.interfaces.FansPageClickListener;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class CommentListAdapter extends AppAdapter {
    private Context mcontext;
    private List<CommentBean> mlist;
    /**
     * Circular, square avatar options with no memory cache, built per instance in the constructor;
     * getView passes this field, not the one from AppAdapter.
     */
    private ImageOptions imageOptions;
    private FansPageClickListener listener = null;

    public CommentListAdapter(Context context, List<CommentBean> list) {
        mcontext = context;
        mlist = list;
        imageOptions = new ImageOptions.Builder()
                .setRadius(DensityUtil.dip2px(8))// 设置图片圆角的弧度
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)// 设置图片的缩放方式
                .setLoadingDrawableId(R.drawable.ic_launcher)// 设置加载中的图片
                .setFailureDrawableId(R.drawable.ic_launcher)// 设置加载失败的图片
                .setUseMemCache(false)// 不使用内存缓存
                .setIgnoreGif(false)// 不忽略Gif
                .setCircular(true).setSquare(true)
                .build();
    }

    /**
     * Replaces the backing list by reference, so later changes the caller makes to that list show
     * on the next rebind.
     */
    public void setData(List<CommentBean> list) {
        mlist = list;
        notifyDataSetChanged();
    }

    /**
     * Starts an empty list when none is held, so appending works even after a null list was given;
     * data itself must not be null, because addAll reads it.
     */
    public void addData(List<CommentBean> data) {
        if (mlist == null) {
            mlist = new ArrayList<CommentBean>();
        }
        mlist.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mlist.size();
    }

    @Override
    public Object getItem(int position) {
        return mlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever rows are inserted before it.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // With a null parent, the inflated root's layout parameters from the XML are not
            // applied.
            convertView = LayoutInflater.from(mcontext).inflate(R.layout.fans_list_item, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_user_img);
            holder.iv_guanzhu = (ImageView) convertView.findViewById(R.id.iv_guanzhu);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.signature = (TextView) convertView.findViewById(R.id.tv_signature);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CommentBean commentBean = (CommentBean) getItem(position);
        holder.name.setText(commentBean.user_nick_name);
        holder.signature.setText(commentBean.comment_content);

        x.image().bind(holder.imageView, commentBean.user_image, imageOptions);
        // Hidden on every bind, recycled rows included, because the layout is shared with the fans
        // list, where this icon is shown.
        holder.iv_guanzhu.setVisibility(View.GONE);
        return convertView;
    }

    class ViewHolder {
        public ImageView imageView;
        public TextView name;
        public TextView signature;
        public ImageView iv_guanzhu;
    }

    public void setViewListener(FansPageClickListener listener) {
        this.listener = listener;
    }
}
