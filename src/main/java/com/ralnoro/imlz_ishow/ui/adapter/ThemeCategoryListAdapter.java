/*
 * List adapter for theme rows, recycling row views through a ViewHolder kept in the view's tag,
 * with the cover and the author avatar loaded by xUtils. setData swaps the list and redraws.
 * lastPosition is static and separate from FindCategoryListAdapter's. It is shared by every
 * instance of this adapter, and only positions above it get the slide-in animation.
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
import com.ralnoro.imlz_ishow.bean.ThemeBean;
import com.ralnoro.imlz_ishow.ui.widget.CircleImageView;

import java.util.List;

import org.xutils.x;

/**
 * Rows of a theme category: the theme's image, name, brief, how often it was used and its author.
 * Rows slide in the first time their position shows, as in VideoListAdapter.
 */
public class ThemeCategoryListAdapter extends BaseAdapter {
    //记录item条目的位置
    public static int lastPosition = -1;
    private final LayoutInflater mLayoutInflater;
    private List<ThemeBean> data;

    /**
     * Keeps the caller's list reference rather than a copy.
     */
    public ThemeCategoryListAdapter(Context context, List<ThemeBean> data) {
        mLayoutInflater = LayoutInflater.from(context);
        // Because the list is shared, changes the caller makes to it appear only after
        // notifyDataSetChanged.
        this.data = data;
    }

    public void setData(List<ThemeBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // A null convertView means a new row: it is inflated and its six child views are cached in
        // the tag, so reused rows skip findViewById.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.list_item_theme_category, parent, false);
            vh = new ViewHolder();
            vh.iv_image = (ImageView) convertView.findViewById(R.id.iv_theme_category_image);
            vh.tv_name = (TextView) convertView.findViewById(R.id.tv_theme_category_name);
            vh.tv_brief = (TextView) convertView.findViewById(R.id.tv_theme_category_brief);
            vh.tv_count = (TextView) convertView.findViewById(R.id.tv_theme_category_count);
            vh.iv_user = (CircleImageView) convertView.findViewById(R.id.iv_theme_category_user);
            vh.tv_user = (TextView) convertView.findViewById(R.id.tv_theme_category_user);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // Every field below is set on each call, because a reused row still shows the previous
        // theme's values.
        ThemeBean theme = data.get(position);
        x.image().bind(vh.iv_image, theme.theme_image, IMAppApplication.getInstance().imageOptions);
        vh.tv_name.setText(theme.theme_name);
        vh.tv_brief.setText(theme.theme_brief);
        // For example, a count of 42 shows as "42 人使用".
        vh.tv_count.setText(theme.theme_create_count + " 人使用");
        // The author avatar is bound into a CircleImageView with the same image options as the
        // cover.
        x.image().bind(vh.iv_user, theme.user_image, IMAppApplication.getInstance().imageOptions);
        vh.tv_user.setText(theme.user_nick_name);
        // Only positions beyond the highest already animated slide in; callers reset lastPosition
        // to -1 to animate from the top again.
        if (position > lastPosition) {
            convertView.startAnimation(AnimationUtils.loadAnimation(convertView.getContext(), R.anim.item_bottom_in));
            // Scrolling back up never re-animates rows; for example, after rows 0 to 9 have shown,
            // returning to row 4 leaves it still.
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
        CircleImageView iv_user;
        TextView tv_user;
    }
}
