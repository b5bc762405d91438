/*
 * Feeds a ListView-style widget with user rows for a fans page. Each row shows the nickname, the
 * signature or a placeholder line, a circular avatar, and a follow-state icon. A tap on that icon
 * is reported through FansPageClickListener as attention or cancel, together with the row
 * position. The data list is held by reference; setData replaces it, addData appends to it, and
 * both call notifyDataSetChanged. Rows slide in once, based on a static high-water mark that all
 * instances share.
 */
package com.ralnoro.imlz_ishow.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoro.imlz_ishow.R;
import com.ralnoro.imlz_ishow.bean.UserBean;
import com.ralnoro.imlz_ishow.interfaces.FansPageClickListener;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class FansListAdapter extends AppAdapter {
	private Context mcontext;
	private List<UserBean> mlist;
	/**
	 * Circular, square avatar options without a memory cache; this field, not the inherited one,
	 * is what getView uses.
	 */
	private ImageOptions imageOptions;
	private FansPageClickListener listener = null;

	public FansListAdapter(Context context, List<UserBean> list) {
		mcontext = context;
		mlist = list;
		imageOptions = new ImageOptions.Builder()
				.setRadius(DensityUtil.dip2px(8))// 设置图片圆角的弧度
				.setImageScaleType(ImageView.ScaleType.CENTER_CROP)// 设置图片的缩放方式
				.setLoadingDrawableId(R.drawable.failed_to_load)// 设置加载中的图片
				.setFailureDrawableId(R.drawable.failed_to_load)// 设置加载失败的图片
				.setUseMemCache(false)// 不使用内存缓存
				.setIgnoreGif(false)// 不忽略Gif
				.setCircular(true).setSquare(true)
				.build();
	}

	public void setData(List<UserBean> list) {
		mlist = list;
		notifyDataSetChanged();
	}

	/**
	 * Creates an empty list when none is held; data must be non-null for addAll.
	 */
	public void addData(List<UserBean> data) {
		if (mlist == null) {
			mlist = new ArrayList<UserBean>();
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mcontext).inflate(R.layout.fans_list_item, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.iv_user_img);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.signature = (TextView) convertView.findViewById(R.id.tv_signature);
			holder.iv_guanzhu = (ImageView) convertView.findViewById(R.id.iv_guanzhu);
			holder.lin_item = (LinearLayout) convertView.findViewById(R.id.lin_item);
			holder.fans_lin_item = (LinearLayout) convertView.findViewById(R.id.fans_lin_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Cast is safe because getItem returns elements of mlist, which holds only UserBean.
		final UserBean userBean = (UserBean) getItem(position);
		holder.name.setText(userBean.user_nick_name);
		// user_signature must be non-null because equals is called on it; an empty string shows
		// the placeholder text.
		if (!userBean.user_signature.equals("")) {
			holder.signature.setText(userBean.user_signature);
		} else {
			holder.signature.setText("Ta很懒什么都没有说~");
		}

		x.image().bind(holder.imageView, userBean.user_image, imageOptions);
		// Only "1" and "0" set an icon and a listener; any other value leaves whatever a recycled
		// row last had. is_follow must be non-null.
		if (userBean.is_follow.equals("1")) {
			holder.iv_guanzhu.setImageDrawable(ContextCompat.getDrawable(mcontext, R.drawable.guanzhu_icon));
			holder.iv_guanzhu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.cancleAttentionClick(position);
					}
				}
			});
		} else if (userBean.is_follow.equals("0")) {
			holder.iv_guanzhu.setImageDrawable(ContextCompat.getDrawable(mcontext, R.drawable.attention));
			holder.iv_guanzhu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.attentionClick(position);
					}
				}
			});
		}
		// Animates only positions above the shared lastposition mark.
		setAnimation(holder.fans_lin_item, position);
		return convertView;
	}

	class ViewHolder {
		public ImageView imageView;
		public TextView name;
		public TextView signature;
		public ImageView iv_guanzhu;
		public LinearLayout lin_item;
		public LinearLayout fans_lin_item;

	}

	/**
	 * Static, so every FansListAdapter instance shares it and nothing here resets it. For example,
	 * once any list has animated up to position 9, a new adapter animates only from position 10
	 * onward.
	 */
	public static int lastposition = -1;

	public void setAnimation(View viewToAnimate, int position) {
		if (position > lastposition) {
			Animation animation = AnimationUtils.loadAnimation(viewToAnimate.getContext(), R.anim.item_bottom_in);
			viewToAnimate.startAnimation(animation);
			lastposition = position;
		}
	}

	/**
	 * The listener receives attentionClick or cancleAttentionClick with the position captured when
	 * that row was last bound.
	 */
	public void setViewListener(FansPageClickListener listener) {
		this.listener = listener;
	}
}
