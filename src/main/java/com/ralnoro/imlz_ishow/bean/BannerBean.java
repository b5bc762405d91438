/*
 * Holds one banner entry's title, image, type, link and location as strings, each defaulting to
 * empty, plus the status fields inherited from IBean.
 */
package com.ralnoro.imlz_ishow.bean;

import java.io.Serializable;

public class BannerBean extends IBean implements Serializable {
    public String banner_title = "";
    public String banner_image = "";
    public String banner_type = "";
    public String banner_link = "";
    public String banner_location = "";

    @Override
    public String toString() {
        return "BannerBean{" +
                "banner_image='" + banner_image + '\'' +
                ", banner_title='" + banner_title + '\'' +
                ", banner_type='" + banner_type + '\'' +
                ", banner_link='" + banner_link + '\'' +
                ", banner_location='" + banner_location + '\'' +
                '}';
    }
}
