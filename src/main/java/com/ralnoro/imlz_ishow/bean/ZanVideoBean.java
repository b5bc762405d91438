/*
 * Describes one shared video as strings. It covers share and video ids, names, images and files,
 * like and play counts, category, timestamps and comment count. It also holds whether the viewer
 * follows the author or has liked the video, the author's id, nickname and image, the attached
 * Topics, and two security code strings. share_video_owner_type starts as
 * SHARE_VIDEO_OWNER_TYPE_PUBLIC instead of empty, and topics starts as an empty list.
 */
package com.ralnoro.imlz_ishow.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ZanVideoBean extends IBean implements Serializable {

    /**
     * The only string field with a non-empty default; nothing in this class changes it.
     */
    public String share_video_owner_type = "SHARE_VIDEO_OWNER_TYPE_PUBLIC";

    public String share_id = "";
    public String share_name = "";
    public String share_image = "";
    public String file_share = "";

    public String video_id = "";
    public String video_name = "";
    public String video_zan_count = "";//点赞次数
    public String video_cat_id = "";//分类
    public String is_share = "";

    public String share_uptime = "";
    public String video_uptime = "";
    public String video_play_count = "";//播放次数
    public String video_url = "";
    public String file_video = "";

    /**
     * toString prints this field first.
     */
    public String comment_count = "";

    public String is_follow = "";//是否关注
    public String is_zan = "";//是否点赞

    public String video_time = "";
    public String user_id = "";
    public String user_nick_name = "";
    public String user_image = "";
    /**
     * Printed through the list's own toString, which calls Topics.toString for each entry.
     */
    public List<Topics> topics = new ArrayList<Topics>();//话题


    public String security_code = "";
    public String user_security_code = "";

    @Override
    public String toString() {
        return "ZanVideoBean{" +
                "comment_count='" + comment_count + '\'' +
                ", share_video_owner_type='" + share_video_owner_type + '\'' +
                ", share_id='" + share_id + '\'' +
                ", share_name='" + share_name + '\'' +
                ", share_image='" + share_image + '\'' +
                ", file_share='" + file_share + '\'' +
                ", video_id='" + video_id + '\'' +
                ", video_name='" + video_name + '\'' +
                ", video_zan_count='" + video_zan_count + '\'' +
                ", video_cat_id='" + video_cat_id + '\'' +
                ", is_share='" + is_share + '\'' +
                ", share_uptime='" + share_uptime + '\'' +
                ", video_uptime='" + video_uptime + '\'' +
                ", video_play_count='" + video_play_count + '\'' +
                ", video_url='" + video_url + '\'' +
                ", file_video='" + file_video + '\'' +
                ", is_follow='" + is_follow + '\'' +
                ", is_zan='" + is_zan + '\'' +
                ", video_time='" + video_time + '\'' +
                ", user_id='" + user_id + '\'' +
                ", user_nick_name='" + user_nick_name + '\'' +
                ", user_image='" + user_image + '\'' +
                ", topics=" + topics +
                ", security_code='" + security_code + '\'' +
                ", user_security_code='" + user_security_code + '\'' +
                '}';
    }
}
