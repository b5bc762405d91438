/*
 * Wraps a list of ThemeCatBean categories with IGroup's paging and status fields.
 */
package com.ralnoro.imlz_ishow.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ThemeCatBeanGroup extends IGroup implements Serializable {

    /**
     * Starts as an empty list, so a group that was never filled prints as
     * ThemeCatBeanGroup{list=[]}.
     */
    public ArrayList<ThemeCatBean> list = new ArrayList<>();

    @Override
    public String toString() {
        return "ThemeCatBeanGroup{" +
                "list=" + list.toString() +
                '}';
    }
}
