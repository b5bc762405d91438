/*
 * Describes one theme as strings. It holds the theme's id, name and brief, its image, download and
 * video links each paired with a file_ field, and its creation count and upload time. It also
 * holds the creating user's id, nickname and image, plus theme_local_path.
 */
package com.ralnoro.imlz_ishow.bean;

import java.io.Serializable;

public class ThemeBean extends IBean implements Serializable {
    public String theme_id = "";
    public String theme_name = "";
    public String theme_image = "";
    public String file_image = "";
    public String theme_brief = "";
    public String theme_download_url = "";
    public String file_download = "";
    public String theme_video_url = "";
    public String file_video = "";
    public String theme_create_count = "";
    public String theme_uptime = "";
    public String user_id = "";
    public String user_nick_name = "";
    public String user_image = "";
    /**
     * The only field declared here that toString leaves out, so a theme's local path never appears
     * in its printed form.
     */
    public String theme_local_path = "";

    @Override
    public String toString() {
        return "ThemeBean{" +
                "file_download='" + file_download + '\'' +
                ", theme_id='" + theme_id + '\'' +
                ", theme_name='" + theme_name + '\'' +
                ", theme_image='" + theme_image + '\'' +
                ", file_image='" + file_image + '\'' +
                ", theme_brief='" + theme_brief + '\'' +
                ", theme_download_url='" + theme_download_url + '\'' +
                ", theme_video_url='" + theme_video_url + '\'' +
                ", file_video='" + file_video + '\'' +
                ", theme_create_count='" + theme_create_count + '\'' +
                ", theme_uptime='" + theme_uptime + '\'' +
                ", user_id='" + user_id + '\'' +
                ", user_nick_name='" + user_nick_name + '\'' +
                ", user_image='" + user_image + '\'' +
                '}';
    }
}
