/*
 * Wraps a list of ThemeBean items with IGroup's paging and status fields.
 */
package com.ralnoro.imlz_ishow.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ThemeBeanGroup extends IGroup implements Serializable {

    public ArrayList<ThemeBean> list = new ArrayList<>();

    @Override
    public String toString() {
        return "ThemeBeanGroup{" +
                "list=" + list.toString() +
                '}';
    }
}
