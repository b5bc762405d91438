/*
 * Binds a feed of video posts, where each row holds the author, counts, like and follow icons, a
 * JCVideoPlayerStandardEx and a covering overlay. The host reports which row is current through
 * visible_position and visible_position_meng. Each change triggers a full rebind, during which
 * only the meng_i row drops its overlay and the video_i row may start playing. Taps are forwarded
 * with the bound position, as a tag string to CommonMultiClickListener or, for the like button, to
 * CommonClickListener. Playback started here is recorded through SaveUtils, and stopSaveRecorde
 * ends that recording.
 */
package com.ralnoro.imlz_ishow.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoro.imlz_ishow.R;
import com.ralnoro.imlz_ishow.bean.ZanVideoBean;
import com.ralnoro.imlz_ishow.interfaces.CommonClickListener;
import com.ralnoro.imlz_ishow.interfaces.CommonMultiClickListener;
import com.ralnoro.imlz_ishow.ui.utils.SaveUtils;
import com.ralnoro.imlz_ishow.ui.utils.UserSharedPreferences;
import com.ralnoro.imlz_ishow.ui.widget.CircleImageView;
import com.yongchun.library.utils.ScreenUtils;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandardEx;

import java.util.List;

import org.xutils.x;

public class VideoClassRecyclerAdapter extends RecyclerView.Adapter<VideoClassRecyclerAdapter.VideoClassVH> {
    private Context mContext;
    private List<ZanVideoBean> mList;
    public VideoClassRecyclerAdapter(Context mContext, List<ZanVideoBean> mList){
        this.mContext=mContext;
        this.mList=mList;
    }
    /**
     * Replaces the list and redraws every row, which also reruns the auto-start check for video_i.
     */
    public void setData(List<ZanVideoBean> list) {
        mList = list;
        this.notifyDataSetChanged();
    }
    /**
     * Both listeners stay null until set; taps made meanwhile are ignored.
     */
    private CommonClickListener listener = null;
    private CommonMultiClickListener multiClickListener = null;

    private int position;
    /**
     * Index of the only row whose overlay is hidden; starting at 0 uncovers the first row.
     */
    private int meng_i=0;
    /**
     * Index of the row allowed to auto-start; starting at 0 lets the first row try to play on its
     * first bind.
     */
    private int video_i=0;
    /**
     * A full rebind starts the video_i row only while its player is idle, and it happens only when
     * the index actually changes.
     */
    public void visible_position(int i){
        if(video_i!=i){
            video_i=i;
            notifyDataSetChanged();
        }
    }
    /**
     * Moving the index redraws all rows, so the old row gets its overlay back and the new one
     * loses it.
     */
    public void visible_position_meng(int i){
        if(meng_i!=i){
            meng_i=i;
            notifyDataSetChanged();
        }
    }
    @Override
    public VideoClassVH onCreateViewHolder(ViewGroup parent, int viewType) {
        //加载布局文件，生成VH，返回holder
        View view= View.inflate(parent.getContext(), R.layout.videoclass_list_item,null);
        VideoClassVH holder=new VideoClassVH(view);

        return holder;
    }

    /**
     * Each row's frame is sized to 62% of the screen height minus 42dp. On a 1920px screen where
     * 42dp converts to 126px, the height is (1920 - 126) * 0.62 = 1112.28, cast to 1112px.
     */
    @Override
    public void onBindViewHolder(VideoClassVH holder, final int position) {
        //绑定数据
        this.position=position;

        //获取手机屏幕宽度
        ScreenUtils.getScreenWidth(mContext);
        //获取手机屏幕高度
        int height = ScreenUtils.getScreenHeight(mContext);
        //减去42dp的占位高度
        int recycleHight = height - ScreenUtils.dip2px(mContext,42);
        //当前设置item的高度   占据剩余高度的0.62
        FrameLayout.LayoutParams itemparmams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(recycleHight * 0.62));
        //重新设置自定义内容的大小
        holder.frame_item.setLayoutParams(itemparmams);

        // The avatar and thumbnail loads pass no ImageOptions, unlike the other adapters here,
        // which use shared options.
        x.image().bind(holder.video_class_head,mList.get(position).user_image);
        holder.video_class_name.setText(mList.get(position).user_nick_name);
        holder.video_class_date.setText(mList.get(position).share_uptime);
        holder.video_class_search.setText(mList.get(position).video_play_count+"  观看");

        // setUp runs on every bind, so a recycled holder switches its player to this row's video
        // URL and title.
        holder.jcVideoPlayerStandardEx.setUp(mList.get(position).video_url, JCVideoPlayerStandardEx.SCREEN_LAYOUT_NORMAL,mList.get(position).video_name);
        x.image().bind(holder.jcVideoPlayerStandardEx.thumbImageView,mList.get(position).share_image);
        holder.video_class_comment.setText(mList.get(position).video_name);
        holder.video_comment_count.setText(mList.get(position).comment_count);
        holder.video_praise_count.setText(mList.get(position).video_zan_count);
        // is_zan picks the liked icon for "1" and the other icon for "0". Any other value keeps
        // the icon left by the view's previous row, and a null value throws NullPointerException.
        if(mList.get(position).is_zan.equals("1")){
            holder.iv_second_praise.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.yidian_icon));
        }else if(mList.get(position).is_zan.equals("0")){
            holder.iv_second_praise.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.zambia_pinglun));
        }
        // is_follow follows the same two-value rule for the follow icon.
        if(mList.get(position).is_follow.equals("1")){
            holder.video_class_focus.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.guanzhu_icon));
        }else if(mList.get(position).is_follow.equals("0")){
            holder.video_class_focus.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.attention));

        }

        // Because every change of meng_i rebinds all rows, at most one row shows uncovered at a
        // time.
        if(meng_i==position){
            holder.lin_mengceng.setVisibility(View.GONE);
        }else{
            holder.lin_mengceng.setVisibility(View.VISIBLE);
        }

        //视频自动播放
        // Only an idle player starts; a rebind leaves a started, paused or finished video alone.
        if(video_i==position && holder.jcVideoPlayerStandardEx.currentState==JCVideoPlayerStandardEx.CURRENT_STATE_NORMAL){
            // Starts playback only when get_Auto_Play returns false. It then hands the player and
            // bean to SaveUtils, whose record stopSaveRecorde later ends.
            if(!UserSharedPreferences.getInstance(mContext).get_Auto_Play()){
                holder.jcVideoPlayerStandardEx.togglePlay();
                SaveUtils.getInstance().SavePlayRecored(holder.jcVideoPlayerStandardEx,mList.get(position));
            }
        }

        //点击评论跳转评论界面
        holder.video_class_comments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the parameter captured at this bind, not the holder's current
                // adapter position, so it holds only until items move without a rebind.
                if(multiClickListener != null){
                    multiClickListener.itemClick(position,"TO_VIDEO_COMMENT");
                }
            }
        });
        //点击评论跳转评论界面
        holder.video_class_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(multiClickListener != null){
                    // The video name sends the same tag as the comments entry, so both open one
                    // action.
                    multiClickListener.itemClick(position,"TO_VIDEO_COMMENT");
                }
            }
        });

        //点击点赞
        holder.video_class_zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Likes go through the single-argument CommonClickListener rather than a tag.
                if(listener != null){
                    listener.itemClick(position);
                }
            }
        });
        //用户信息界面
        holder.fication_user_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(multiClickListener != null){
                    // The user info area and the avatar send different tags, letting the receiver
                    // tell them apart.
                    multiClickListener.itemClick(position,"FICATION_USER_INFO");
                }
            }
        });
        //用户头像界面
        holder.video_class_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(multiClickListener != null){
                    multiClickListener.itemClick(position,"VIDEO_CLASS_HEAD");
                }
            }
        });
//        返回关闭门层
        holder.lin_mengceng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(multiClickListener != null){
                    // Tapping an overlay reports its row with LIN_MENGCENG; the overlay itself is
                    // not changed here.
                    multiClickListener.itemClick(position,"LIN_MENGCENG");
                }

            }
        });
        //点击进行分享
        holder.video_class_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(multiClickListener != null){
                    multiClickListener.itemClick(position,"VIDEO_CLASS_SHARE");
                }
            }
        });
        holder.video_class_focus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(multiClickListener != null){
                    // The follow icon reports VIDEO_CLASS_FOCUS; its image changes only when a
                    // rebind reads a new is_follow.
                    multiClickListener.itemClick(position,"VIDEO_CLASS_FOCUS");
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        //返回布局文件的item个数
        return mList.size();
    }

    /**
     * Looks up each child view once per inflated row. Some fields are bound to ids with other
     * names, such as video_comment_count to tv_comments_count and the player to video_view.
     */
    public class VideoClassVH extends RecyclerView.ViewHolder {
        private CircleImageView video_class_head;//头像
        private TextView video_class_name;   //用户昵称
        private TextView video_class_date;  //视频发布日期
        private TextView video_class_search;  //观看次数
        private TextView video_class_comment;  //视频名称，点击进入评论
        private TextView video_comment_count;  //评论次数
        private LinearLayout video_class_comments;  //评论入口
        private LinearLayout videoclass_recycleview_item;
        private TextView video_praise_count;  //点赞次数
        private LinearLayout video_class_zan;  //添加点赞
        private ImageView video_class_focus;   //添加关注
        private LinearLayout lin_mengceng;  //蒙层
        private FrameLayout frame_item;  //设置高度
        private JCVideoPlayerStandardEx jcVideoPlayerStandardEx;
        private ImageView iv_second_praise;  //点赞图标
        private RelativeLayout fication_user_info;
        private LinearLayout video_class_share;     //添加分享


        public VideoClassVH(View itemView) {
            super(itemView);
            //findViewById
            video_class_head= (CircleImageView) itemView.findViewById(R.id.video_class_head);
            video_class_name= (TextView) itemView.findViewById(R.id.video_class_name);
            video_class_date= (TextView) itemView.findViewById(R.id.video_class_date);
            video_class_search= (TextView) itemView.findViewById(R.id.video_class_search);
            video_class_comment= (TextView) itemView.findViewById(R.id.video_class_comment);
            video_comment_count= (TextView) itemView.findViewById(R.id.tv_comments_count);
            video_class_comments= (LinearLayout) itemView.findViewById(R.id.video_class_comments);
            videoclass_recycleview_item= (LinearLayout) itemView.findViewById(R.id.videoclass_recycleview_item);
            video_praise_count= (TextView) itemView.findViewById(R.id.tv_praise_count);
            video_class_zan= (LinearLayout) itemView.findViewById(R.id.video_class_zan);
            video_class_focus= (ImageView) itemView.findViewById(R.id.video_class_focus);
            lin_mengceng= (LinearLayout) itemView.findViewById(R.id.lin_mengceng);
            frame_item= (FrameLayout) itemView.findViewById(R.id.frame_item);
            jcVideoPlayerStandardEx= (JCVideoPlayerStandardEx) itemView.findViewById(R.id.video_view);
            iv_second_praise= (ImageView) itemView.findViewById(R.id.iv_second_praise);
            fication_user_info= (RelativeLayout) itemView.findViewById(R.id.fication_user_info);
            video_class_share= (LinearLayout) itemView.findViewById(R.id.video_class_share);
        }
    }

    //adapter中设置外部对于点赞的接口
    public void setZanClickListener(CommonClickListener clickListener){
        // Replaces any earlier like listener; passing null turns like taps off.
        this.listener = clickListener;
    }

    //适配器中设置外部发生多种点击事件
    public void setMultiClickListener(CommonMultiClickListener clickListener){
        // Receives every tag-string tap: TO_VIDEO_COMMENT, FICATION_USER_INFO, VIDEO_CLASS_HEAD,
        // LIN_MENGCENG, VIDEO_CLASS_SHARE and VIDEO_CLASS_FOCUS.
        this.multiClickListener = clickListener;
    }

    /**
     * 停止视频播放记录录像
     */
    public void stopSaveRecorde(){
        // Delegates to the SaveUtils singleton that SavePlayRecored fed during auto-start.
        SaveUtils.getInstance().stopSaveRecored();
    }

}
