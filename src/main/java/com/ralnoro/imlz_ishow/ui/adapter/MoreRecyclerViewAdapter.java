/*
 * Lists user avatars followed by one footer row whose load-more text forwards taps to a
 * RecyclerViewListener. getItemCount adds the header count, the list size and the footer count,
 * and getItemViewType splits positions into those ranges. onCreateViewHolder inflates the matching
 * holder, and onBindViewHolder branches on the holder's class. setDatas swaps the list and redraws
 * every row.
 */
package com.ralnoro.imlz_ishow.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnoro.imlz_ishow.IMAppApplication;
import com.ralnoro.imlz_ishow.R;
import com.ralnoro.imlz_ishow.bean.UserBean;
import com.ralnoro.imlz_ishow.interfaces.RecyclerViewListener;
import com.ralnoro.imlz_ishow.ui.widget.CircleImageView;

import java.util.List;

import org.xutils.x;

public class MoreRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<UserBean> mList;

    public static final int ITEM_TYPE_HEADER = 0;
    public static final int ITEM_TYPE_CONTENT = 1;
    public static final int ITEM_TYPE_BOTTOM = 2;

    /**
     * Positions below mHeaderCount are headers, the next getContentItemCount() positions are
     * content, and the rest are footer rows. With the header count at 0, no header range exists.
     */
    private int mHeaderCount = 0;//头布局的个数
    private int mBottomCount = 1;//底部布局的个数

    public MoreRecyclerViewAdapter(List<UserBean> list){
        this.mList=list;
    }

    public void setDatas(List<UserBean> datas) {
        this.mList = datas;
        notifyDataSetChanged();
    }

    public int getContentItemCount() {
        return mList.size();
    }

    public boolean isHeaderView(int position) {
        return mHeaderCount != 0 && position < mHeaderCount;
    }

    public boolean isBottomView(int position) {
        // With 5 users and no header, position 5 is the first index past the content and is the
        // footer.
        return mBottomCount != 0 && position >= (mHeaderCount + getContentItemCount());
    }

    @Override
    public int getItemViewType(int position) {
        int dataItemCount = getContentItemCount();
        // Example with 3 users: the count is 0 + 3 + 1 = 4, so positions 0 to 2 are content and
        // position 3 is the footer.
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
        RecyclerView.ViewHolder holder=null;
        if(viewType==ITEM_TYPE_HEADER) {

        }else if(viewType==ITEM_TYPE_CONTENT){
            View view= View.inflate(parent.getContext(), R.layout.more_headers_list_item,null);
            holder=new MoreRecyclerViewVH(view);
        }else if(viewType==ITEM_TYPE_BOTTOM){
            holder= new BottomViewHolder(View.inflate(parent.getContext(), R.layout.bottom_load_more_item, null));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The adapter position is used as the list index for content rows, which matches only
        // while mHeaderCount stays 0.
        if(holder instanceof MoreRecyclerViewAdapter.HeaderViewHolder){

        }else if(holder instanceof MoreRecyclerViewVH){
            //通过xutils控件进行对图片的呈现
            x.image().bind(((MoreRecyclerViewVH) holder).more_headers, mList.get(position).user_image, IMAppApplication.getInstance().imageOptions);
        }else if(holder instanceof BottomViewHolder){
            final BottomViewHolder bottomViewHolder = (BottomViewHolder) holder;

            // A new click listener is attached on every bind of the footer. It reads
            // recyclerViewListener at tap time, so a listener set after binding is still called,
            // and taps do nothing while it is null.
            bottomViewHolder.tv_load_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(recyclerViewListener != null){
                        recyclerViewListener.loadMore();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The footer is counted even when the list is empty, so an empty list still shows one
        // load-more row.
        return mHeaderCount + getContentItemCount() + mBottomCount;
    }

    public class MoreRecyclerViewVH extends RecyclerView.ViewHolder {
        private CircleImageView more_headers;

        public MoreRecyclerViewVH(View itemView) {
            super(itemView);
            more_headers=(CircleImageView) itemView.findViewById(R.id.more_headers);
        }
    }

    /**
     * 头部View
     */
     public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * 底部View
     */
    public static class BottomViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_load_more;

        public BottomViewHolder(View itemView) {
            super(itemView);
            tv_load_more = (TextView) itemView.findViewById(R.id.tv_load_more);
        }
    }

    private RecyclerViewListener recyclerViewListener = null;

    public void setRecyclerViewListener(RecyclerViewListener clickListener){
        this.recyclerViewListener = clickListener;
    }

}
