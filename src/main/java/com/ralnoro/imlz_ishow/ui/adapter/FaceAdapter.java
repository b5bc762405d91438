/*
 * Shows face icons in a grid-style adapter widget and marks one of them as selected. getView
 * recycles views through a tag-held ViewHolder, loads each icon through xUtils with rounded,
 * centered options, and gives the item at selectedPos the pressed background while all others get
 * the normal one. setSelectedPos moves the mark and redraws the items.
 */
package com.ralnoro.imlz_ishow.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralnoro.imlz_ishow.R;
import com.ralnoro.imlz_ishow.bean.Face;

import java.util.ArrayList;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class FaceAdapter extends BaseAdapter {
	private ArrayList<Face> mFaceList;
	private Context mContext;
	private ImageOptions imageOptions;
	/**
	 * Starts at 0, so the first face shows as selected before any call to setSelectedPos.
	 */
	private int selectedPos = 0;

	public FaceAdapter(ArrayList<Face> FaceList, Context mContext) {
		this.mFaceList = FaceList;
		this.mContext = mContext;

		imageOptions = new ImageOptions.Builder()
				.setRadius(DensityUtil.dip2px(5)) // 设置图片圆角的弧度
				.setCrop(true) // 很多时候设置了合适的scaleType也不需要它.
				.setImageScaleType(ImageView.ScaleType.CENTER)
				// 设置图片的缩放方式
				.setUseMemCache(false)
				// 不使用内存缓存
				.setLoadingDrawableId(R.drawable.failed_to_load) // 设置加载中的图片
				.setFailureDrawableId(R.drawable.failed_to_load) // 设置加载失败的图片
				.build();
	}

	@Override
	public int getCount() {
		return mFaceList.size();
	}

	@Override
	public Object getItem(int position) {

		return mFaceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * View.setBackground needs API 16, which is why the NewApi lint check is suppressed.
	 */
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.face_item_view, null);
			holder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
			holder.image_view = (ImageView) convertView.findViewById(R.id.iv_face);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both branches set a background because a recycled view may still carry the selected
		// look.
		if (position == selectedPos) {

			holder.ll_item.setBackground(ContextCompat.getDrawable(mContext, R.drawable.red_rect_corner_bg_p));
		} else {
			holder.ll_item.setBackground(ContextCompat.getDrawable(mContext, R.drawable.red_rect_corner_bg_d));
		}

		x.image().bind(holder.image_view, mFaceList.get(position).getFaceIcon(), imageOptions);

		return convertView;
	}

	/**
	 * No range check; a position outside the list simply leaves no item highlighted.
	 */
	public void setSelectedPos(int selectedPosition) {
		selectedPos = selectedPosition;
		notifyDataSetChanged();
	}

	class ViewHolder {
		LinearLayout ll_item;
		ImageView image_view;
	}

}
