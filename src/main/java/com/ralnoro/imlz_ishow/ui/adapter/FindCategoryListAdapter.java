/*
 * List adapter for topic rows. It recycles row views through a ViewHolder kept in the view's tag
 * and loads each image with xUtils. The list is whatever the caller passed last; setData swaps it
 * and redraws. lastPosition is static, so every instance of this adapter shares it and it outlives
 * the screen, and the entry animation runs only for positions above it.
 */
package com.ralnoro.imlz_ishow.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnoro.imlz_ishow.IMAppApplication;
import com.ralnoro.imlz_ishow.R;
import com.ralnoro.imlz_ishow.bean.Topics;

import java.util.List;

import org.xutils.x;

/**
 * Rows of a discover category: the topic's image, name, brief and counts. Rows slide in the first
 * time their position shows, as in VideoListAdapter.
 */
public class FindCategoryListAdapter extends BaseAdapter {
    //记录item条目的位置
    public static int lastPosition = -1;
    private final LayoutInflater mLayoutInflater;
    private List<Topics> data;

    /**
     * Keeps the caller's list reference rather than a copy.
     */
    public FindCategoryListAdapter(Context context, List<Topics> data) {
        mLayoutInflater = LayoutInflater.from(context);
        // Because the list is shared, changes the caller makes to it appear only after
        // notifyDataSetChanged.
        this.data = data;
    }

    public void setData(List<Topics> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // A null convertView means a new row: it is inflated and its child views are cached in the
        // tag, so reused rows skip findViewById.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.list_item_find_category, parent, false);
            vh = new ViewHolder();
            vh.iv_image = (ImageView) convertView.findViewById(R.id.iv_find_category_image);
            vh.tv_name = (TextView) convertView.findViewById(R.id.tv_find_category_name);
            vh.tv_brief = (TextView) convertView.findViewById(R.id.tv_find_category_brief);
            vh.tv_count = (TextView) convertView.findViewById(R.id.tv_find_category_count);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        Topics topics = data.get(position);
        // Every field is set on each call, because a reused row still shows the previous topic's
        // values.
        x.image().bind(vh.iv_image, topics.topic_image, IMAppApplication.getInstance().imageOptions);
        vh.tv_name.setText(topics.topic_name);
        vh.tv_brief.setText(topics.topic_brief);
        // For example, 12 videos and 300 plays show as "12 视频  300 观看".
        vh.tv_count.setText(topics.topic_video_count + " 视频  " + topics.topic_play_count + " 观看");
        // Only positions beyond the highest already animated slide in; callers reset lastPosition
        // to -1 to animate from the top again.
        if (position > lastPosition) {
            convertView.startAnimation(AnimationUtils.loadAnimation(convertView.getContext(), R.anim.item_bottom_in));
            // Scrolling back up never re-animates rows, because those positions are at or below
            // lastPosition; for example, after rows 0 to 7 have shown, rows 3 down to 0 stay
            // still.
            lastPosition = position;
        }
        return convertView;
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
        return position;
    }

    static class ViewHolder {
        ImageView iv_image;
        TextView tv_name;
        TextView tv_brief;
        TextView tv_count;
    }
}
