/*
 * Describes a theme category with id, pg, name, type and keyword strings; the trailing comments
 * show sample values.
 */
package com.ralnoro.imlz_ishow.bean;

import java.io.Serializable;

public class ThemeCatBean extends IBean implements Serializable {
    public String cat_id = "";//1",
    public String pg = "";//7",
    public String cat_name = "";//热门",
    public String cat_type = "";//3",
    public String keyword = "";//美女"

    @Override
    public String toString() {
        return "ThemeCatBean{" +
                "cat_id='" + cat_id + '\'' +
                ", pg='" + pg + '\'' +
                ", cat_name='" + cat_name + '\'' +
                ", cat_type='" + cat_type + '\'' +
                ", keyword='" + keyword + '\'' +
                '}';
    }
}
