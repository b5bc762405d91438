/*
 * Describes one topic: its id, category, name, image, brief, play and video counts and upload
 * time, plus the posting user's id, nickname and image. All are strings that default to empty.
 */
package com.ralnoro.imlz_ishow.bean;

import java.io.Serializable;

public class Topics extends IBean implements Serializable {

    public String topic_id = "";//话题ID
    /**
     * topic_ids is left out of toString, so only topic_id shows when a topic is printed.
     */
    public String topic_ids = "";
    public String topic_cat_id = "";//话题分类
    public String topic_name = "";//话题名称
    public String topic_image = "";//话题图片
    /**
     * file_topic sits alongside topic_image and is the first field toString prints.
     */
    public String file_topic = "";
    public String topic_brief = "";//话题描述
    public String topic_play_count = "";//话题访问次数
    public String topic_video_count = "";//话题视频作品个数
    public String topic_uptime = "";//发布话题时间
    public String user_id = "";//用户ID
    public String user_nick_name = "";//昵称
    public String user_image = "";//头像

    @Override
    public String toString() {
        return "Topics{" +
                "file_topic='" + file_topic + '\'' +
                ", topic_id='" + topic_id + '\'' +
                ", topic_cat_id='" + topic_cat_id + '\'' +
                ", topic_name='" + topic_name + '\'' +
                ", topic_image='" + topic_image + '\'' +
                ", topic_brief='" + topic_brief + '\'' +
                ", topic_play_count='" + topic_play_count + '\'' +
                ", topic_video_count='" + topic_video_count + '\'' +
                ", topic_uptime='" + topic_uptime + '\'' +
                ", user_id='" + user_id + '\'' +
                ", user_nick_name='" + user_nick_name + '\'' +
                ", user_image='" + user_image + '\'' +
                '}';
    }
}
