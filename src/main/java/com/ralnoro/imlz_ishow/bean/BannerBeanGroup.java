/*
 * Wraps a list of BannerBean items together with the paging and status fields inherited from
 * IGroup.
 */
package com.ralnoro.imlz_ishow.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class BannerBeanGroup extends IGroup implements Serializable {

    /**
     * Starts as an empty list rather than null, so it can be iterated before any data is filled
     * in.
     */
    public ArrayList<BannerBean> list = new ArrayList<>();

    @Override
    public String toString() {
        return "BannerBeanGroup{" +
                "list=" + list.toString() +
                '}';
    }
}
