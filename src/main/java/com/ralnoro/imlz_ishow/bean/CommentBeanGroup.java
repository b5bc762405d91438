/*
 * Wraps a list of CommentBean items with the paging and status fields inherited from IGroup.
 */
package com.ralnoro.imlz_ishow.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CommentBeanGroup extends IGroup implements Serializable {

    public ArrayList<CommentBean> list = new ArrayList<CommentBean>();

    @Override
    public String toString() {
        return "CommentBeanGroup{" +
                "list=" + list.toString() +
                '}';
    }
}
