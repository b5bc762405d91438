/*
 * Shows one circular avatar per UserBean, binding user_image through xUtils with the image options
 * held by IMAppApplication. The list is kept as the caller's reference and has no setter, so
 * changes to it appear only after the caller notifies the adapter.
 */
package com.ralnoro.imlz_ishow.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ralnoro.imlz_ishow.IMAppApplication;
import com.ralnoro.imlz_ishow.R;
import com.ralnoro.imlz_ishow.bean.UserBean;
import com.ralnoro.imlz_ishow.ui.widget.CircleImageView;

import java.util.List;

import org.xutils.x;

public class LessRecyclerViewAdapter extends RecyclerView.Adapter<LessRecyclerViewAdapter.LessRecyclerViewVH> {

    private List<UserBean> mList;
    public LessRecyclerViewAdapter(List<UserBean> mList){
        this.mList=mList;
    }

    @Override
    public LessRecyclerViewVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= View.inflate(parent.getContext(), R.layout.less_headers_list_item,null);
        LessRecyclerViewVH holder=new LessRecyclerViewVH(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(LessRecyclerViewVH holder, int position) {
        // Positions map straight onto list indexes; there are no header or footer rows here.
        x.image().bind(holder.less_headers,mList.get(position).user_image, IMAppApplication.getInstance().imageOptions);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class LessRecyclerViewVH extends RecyclerView.ViewHolder {
        private CircleImageView less_headers;

        public LessRecyclerViewVH(View itemView) {
            super(itemView);
            // The item layout must hold a view with id less_headers of type CircleImageView.
            less_headers= (CircleImageView) itemView.findViewById(R.id.less_headers);
        }
    }

}
