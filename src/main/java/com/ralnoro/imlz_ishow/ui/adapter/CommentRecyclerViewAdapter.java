/*
 * Binds comments to a RecyclerView, whose positions are laid out as header rows, then comment
 * rows, then bottom rows, with the counts kept in mHeaderCount and mBottomCount. getItemViewType
 * classifies each position. onCreateViewHolder inflates comment_list_item for content rows.
 * onBindViewHolder fills in avatar, time, nickname and text, slides the row in once through
 * setAnimation, and forwards taps to the RecyclerViewListener. The comment list is held by
 * reference and replaced as a whole by setDatas.
 */
package com.ralnoro.imlz_ishow.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoro.imlz_ishow.R;
import com.ralnoro.imlz_ishow.bean.CommentBean;
import com.ralnoro.imlz_ishow.interfaces.RecyclerViewListener;
import com.ralnoro.imlz_ishow.ui.widget.CircleImageView;

import java.util.List;

import org.xutils.x;

/**
 * 评论列表适配器
 */
public class CommentRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<CommentBean> mList;
    /**
     * Stays 0 in this class, and so does mBottomCount, so every position is treated as content.
     */
    private int mHeaderCount = 0;//头部View个数
    private int mBottomCount = 0;//底部View个数
    private int lastPosition = -1;
    public static final int ITEM_TYPE_HEADER = 0;
    public static final int ITEM_TYPE_CONTENT = 1;
    public static final int ITEM_TYPE_BOTTOM = 2;
    private RecyclerViewListener recyclerViewListener = null;
    public CommentRecyclerViewAdapter(List<CommentBean> beans) {
        this.mList = beans;
    }

    public void setDatas(List<CommentBean> beans) {
        this.mList = beans;
        notifyDataSetChanged();
    }

    //获取数据的数量
    public int getContentItemCount() {
        return mList.size();
    }

    //判断当前item是否是HeadView
    public boolean isHeaderView(int position) {
        // True only for positions below the header count; with mHeaderCount 0 it is always false.
        return mHeaderCount != 0 && position < mHeaderCount;
    }

    //判断当前item是否是FooterView
    public boolean isBottomView(int position) {
        // A position counts as bottom once it reaches header count plus data size; for example, 0
        // headers and 5 comments make position 5 the first bottom row.
        return mBottomCount != 0 && (position >= (mHeaderCount + getContentItemCount()));
    }

    @Override
    public int getItemViewType(int position) {
        int dataItemCount = getContentItemCount();
        if (mHeaderCount != 0 && position < mHeaderCount) {
            //头部View
            return ITEM_TYPE_HEADER;
        } else if (mBottomCount != 0 && position >= (mHeaderCount + dataItemCount)) {
            //底部View
            return ITEM_TYPE_BOTTOM;
        } else {
            //内容View
            return ITEM_TYPE_CONTENT;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the content type gets a holder; the header and bottom cases leave it null.
        RecyclerView.ViewHolder holder = null;
        //先从布局文件中加载布局获取View，再通过View获取ViewHolder
        switch (viewType) {
            case ITEM_TYPE_CONTENT:
                //内容
                View view = View.inflate(parent.getContext(), R.layout.comment_list_item, null);
                holder = new CommentRecyclerVH(view);
                break;
            case ITEM_TYPE_HEADER:
                //头部

                break;
            case ITEM_TYPE_BOTTOM:
                //底部

                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        //判断holder的类型
        if (holder instanceof HeaderViewHolder) {
        } else if (holder instanceof CommentRecyclerVH) {
            CommentRecyclerVH commentRecyclerVH = (CommentRecyclerVH) holder;
            // Indexes mList with the adapter position as is, which lines up with the data only
            // while mHeaderCount is 0.
            x.image().bind(commentRecyclerVH.comment_header, mList.get(position).user_image);
            commentRecyclerVH.comment_date.setText(mList.get(position).comment_time);
            commentRecyclerVH.comment_name.setText(mList.get(position).user_nick_name);
            commentRecyclerVH.comment_info.setText(mList.get(position).comment_content);
            //给item添加动画
            setAnimation(commentRecyclerVH.rel_item, position);
            // The listener captures the position at bind time, so it reports the row's index as of
            // its last bind.
            commentRecyclerVH.comment_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (recyclerViewListener != null) {
                        recyclerViewListener.itemClick(position);
                    }
                }
            });
        } else if (holder instanceof BottomViewHolder) {
        }
    }

    @Override
    public int getItemCount() {
        // Total rows are headers plus comments plus bottom rows; for example, 0 + 5 + 0 gives 5.
        return mHeaderCount + getContentItemCount() + mBottomCount;
    }

    public class CommentRecyclerVH extends RecyclerView.ViewHolder {
        private CircleImageView comment_header;
        private TextView comment_date;
        private TextView comment_name;
        private TextView comment_info;
        private RelativeLayout rel_item;
        private RelativeLayout comment_item;

        public CommentRecyclerVH(View itemView) {
            super(itemView);
            comment_header = (CircleImageView) itemView.findViewById(R.id.comment_header);
            comment_name = (TextView) itemView.findViewById(R.id.comment_name);
            comment_date = (TextView) itemView.findViewById(R.id.comment_date);
            comment_info = (TextView) itemView.findViewById(R.id.comment_info);
            comment_item = (RelativeLayout) itemView.findViewById(R.id.comment_item);
            rel_item = (RelativeLayout) itemView.findViewById(R.id.rel_item);

        }
    }

    /**
     * The highest position animated so far; setDatas does not reset it, so rows of a new list
     * animate only past this mark.
     */
    public int lastposition = -1;

    /**
     * Animates only positions above the highest one animated before, so scrolling back does not
     * replay it. For example, binding 0, 1 and 2 animates each and leaves lastposition at 2, and
     * binding 1 again does nothing.
     */
    public void setAnimation(View viewToAnimate, int position) {
        if (position > lastposition) {
            Animation animation = AnimationUtils.loadAnimation(viewToAnimate.getContext(), R.anim.item_bottom_in);
            viewToAnimate.startAnimation(animation);
            lastposition = position;
        }
    }

    public void setRecyclerViewListener(RecyclerViewListener listener) {
        this.recyclerViewListener = listener;
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class BottomViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_load_more;

        public BottomViewHolder(View itemView) {
            super(itemView);
            tv_load_more = (TextView) itemView.findViewById(R.id.tv_load_more);
        }
    }
}
