/*
 * Wraps a list of Topics with IGroup's paging and status fields; it does not declare Serializable
 * itself but inherits it through IBean.
 */
package com.ralnoro.imlz_ishow.bean;

import java.util.ArrayList;

public class TopicsGroup extends IGroup {

    public ArrayList<Topics> list = new ArrayList<>();

    @Override
    public String toString() {
        return "TopicsGroup{" +
                "list=" + list.toString() +
                '}';
    }
}
