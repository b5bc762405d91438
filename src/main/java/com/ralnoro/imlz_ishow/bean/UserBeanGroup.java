/*
 * Wraps a list of UserBean items with IGroup's paging and status fields.
 */
package com.ralnoro.imlz_ishow.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class UserBeanGroup extends IGroup implements Serializable {

    public ArrayList<UserBean> list = new ArrayList<>();

    @Override
    public String toString() {
        return "UserBeanGroup{" +
                "list=" + list.toString() +
                '}' + records;
    }
}
