/*
 * Adapter that turns each topic into one text tag. The root of tag_cloud_item must be a TextView,
 * because getView casts the whole row to one.
 */
package com.ralnoro.imlz_ishow.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnoro.imlz_ishow.R;
import com.ralnoro.imlz_ishow.bean.Topics;

import java.util.List;

/**
 * One tag per topic of a video, showing the topic name, for TagCloudLayout.
 */
public class TagBaseAdapter extends BaseAdapter {
    private final LayoutInflater mLayoutInflater;
    private final List<Topics> data;

    /**
     * Holds the caller's list, so topics added to it show only after notifyDataSetChanged.
     */
    public TagBaseAdapter(Context context, List<Topics> data) {
        mLayoutInflater = LayoutInflater.from(context);
        this.data = data;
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // No ViewHolder is needed because the row is itself the TextView; a recycled row only gets
        // the new name.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.tag_cloud_item, parent, false);
        }
        ((TextView) convertView).setText(data.get(position).topic_name);
        return convertView;
    }
}
