/*
 * Wraps a list of ZanVideoBean items with IGroup's paging and status fields; the field is typed as
 * List rather than ArrayList.
 */
package com.ralnoro.imlz_ishow.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ZanVideoBeanGroup extends IGroup implements Serializable {

    public List<ZanVideoBean> list = new ArrayList<ZanVideoBean>();

    @Override
    public String toString() {
        return "ZanVideoBeanGroup{" +
                "list=" + list.toString() +
                '}';
    }
}
