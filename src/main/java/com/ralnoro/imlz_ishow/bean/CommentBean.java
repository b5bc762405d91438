/*
 * Holds one comment as strings: the shared item it belongs to, the comment's own id, text and
 * time, its author's id, nickname and image, and the reply target fields comment_reply and
 * comment_reply_nick_name.
 */
package com.ralnoro.imlz_ishow.bean;

import java.io.Serializable;

public class CommentBean extends IBean implements Serializable {
    public String share_id = "";
    public String share_name = "";
    public String comment_id = "";
    public String comment_content = "";
    public String comment_time = "";
    public String user_id = "";
    public String user_nick_name = "";
    public String user_image = "";
    public String comment_reply = "";
    public String comment_reply_nick_name = "";

    @Override
    public String toString() {
        return "CommentBean{" +
                "comment_content='" + comment_content + '\'' +
                ", share_id='" + share_id + '\'' +
                ", share_name='" + share_name + '\'' +
                ", comment_id='" + comment_id + '\'' +
                ", comment_time='" + comment_time + '\'' +
                ", user_id='" + user_id + '\'' +
                ", user_nick_name='" + user_nick_name + '\'' +
                ", user_image='" + user_image + '\'' +
                ", comment_reply='" + comment_reply + '\'' +
                ", comment_reply_nick_name='" + comment_reply_nick_name + '\'' +
                '}';
    }
}
