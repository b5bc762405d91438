/*
 * Lists saved video drafts in a RecyclerView. Each row shows the cover image, the modification
 * date and time split into "MM-dd" and "HH:mm", and the draft name. Taps on the row, the delete
 * strip or the cover go to one CommonMultiClickListener, tagged "ITEAMCLICK", "DELETE" or "CORVER"
 * along with the position. The public isEdit flag decides at bind time whether the delete strip is
 * visible, so callers change it and then notify the adapter. Rows slide in once as they first
 * appear, and the animation is cleared when a row leaves the window.
 */
package com.ralnoro.imlz_ishow.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoro.imlz_ishow.R;
import com.ralnoro.imlz_ishow.db.tables.TBVideoDraft;
import com.ralnoro.imlz_ishow.interfaces.CommonMultiClickListener;

import java.util.List;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.xutils.x;

/**
 * 草稿箱适配器
 */

public class DraftsRecyclerViewAdapter extends RecyclerView.Adapter<DraftsRecyclerViewAdapter.DraftsRecyclerViewVH> {
    private List<TBVideoDraft> beans;
    /**
     * Read only inside onBindViewHolder, so toggling it shows no change until the rows are
     * rebound.
     */
    public boolean isEdit = false;
    /**
     * The highest position animated so far, used by setAnimation so each index slides in only
     * once.
     */
    private int lastPosition = -1;
    private CommonMultiClickListener commonMultiClickListener;
    private Context mContext;

    public DraftsRecyclerViewAdapter(Context context, List<TBVideoDraft> beans) {
        this.beans = beans;
        mContext = context;
    }

    /**
     * Returns the live list, not a copy, so a caller that removes a draft from it must notify the
     * adapter itself.
     */
    public List<TBVideoDraft> getDatas() {
        return beans;
    }

    @Override
    public DraftsRecyclerViewVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.drafts_list_item, null);
        DraftsRecyclerViewVH holder = new DraftsRecyclerViewVH(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(DraftsRecyclerViewVH holder, final int position) {
        TBVideoDraft videoDraft = beans.get(position);
        x.image().bind(holder.drafts_video_cover, videoDraft.getCorverImage());
        // modifytime must hold epoch milliseconds as digits; Long.parseLong throws
        // NumberFormatException otherwise. The value is parsed a second time for the time text,
        // and both are formatted in the default time zone.
        holder.drafts_date.setText(DateFormatUtils.format(Long.parseLong(videoDraft.getModifytime()), "MM-dd"));
        holder.drafts_time.setText(DateFormatUtils.format(Long.parseLong(videoDraft.getModifytime()), "HH:mm"));
        holder.drafts_name.setText(videoDraft.getVideoName());
        setAnimation(holder.rel_item_drafts, position);
        // Both branches set visibility because views are recycled and may carry the previous row's
        // state.
        if (!isEdit) {
            holder.linearlayout_delete.setVisibility(View.GONE);
        } else {
            holder.linearlayout_delete.setVisibility(View.VISIBLE);
        }
        // Each listener captures the position from this bind and passes a fixed tag, so one
        // callback can tell the three tap targets apart.
        holder.drafts_relativelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commonMultiClickListener != null) {
                    commonMultiClickListener.itemClick(position, "ITEAMCLICK");
                }
            }
        });
        holder.linearlayout_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commonMultiClickListener != null) {
                    commonMultiClickListener.itemClick(position, "DELETE");
                }
            }
        });
        holder.drafts_video_cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commonMultiClickListener != null) {
                    commonMultiClickListener.itemClick(position, "CORVER");
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return beans.size();
    }

    public class DraftsRecyclerViewVH extends RecyclerView.ViewHolder {
        private RelativeLayout rel_item_drafts;
        private ImageView drafts_video_cover;
        private TextView drafts_name;
        private TextView drafts_date;
        private TextView drafts_time;
        private RelativeLayout drafts_relativelayout;
        private LinearLayout linearlayout_delete;

        public DraftsRecyclerViewVH(View itemView) {
            super(itemView);
            drafts_relativelayout = (RelativeLayout) itemView.findViewById(R.id.drafts_relativelayout);
            rel_item_drafts = (RelativeLayout) itemView.findViewById(R.id.rel_item_drafts);
            linearlayout_delete = (LinearLayout) itemView.findViewById(R.id.linearlayout_delete);
            drafts_video_cover = (ImageView) itemView.findViewById(R.id.drafts_video_cover);
            drafts_name = (TextView) itemView.findViewById(R.id.drafts_name);
            drafts_date = (TextView) itemView.findViewById(R.id.drafts_date);
            drafts_time = (TextView) itemView.findViewById(R.id.drafts_time);
        }
    }

    public void setCommonMultiClickListener(CommonMultiClickListener listener) {
        commonMultiClickListener = listener;
    }

    /**
     * Animates only positions above the highest one animated before. For example, after rows 0 to
     * 3 it ignores 2 and animates 4.
     */
    private void setAnimation(View viewToAnimate, int position) {
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(viewToAnimate.getContext(), R.anim.item_bottom_in);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    /**
     * Clears the slide-in on detach so a recycled view does not bring a running animation into its
     * next position.
     */
    @Override
    public void onViewDetachedFromWindow(DraftsRecyclerViewVH holder) {
        super.onViewDetachedFromWindow(holder);
        holder.rel_item_drafts.clearAnimation();
    }


}
