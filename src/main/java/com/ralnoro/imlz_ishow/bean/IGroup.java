/*
 * Adds the string paging fields records, page, pageSize and total on top of IBean, each defaulting
 * to empty; the list-holding group classes extend it.
 */
package com.ralnoro.imlz_ishow.bean;

import java.io.Serializable;

public class IGroup extends IBean implements Serializable {

    public String records = "";

    public String page = "";
    public String pageSize = "";

    public String total = "";
}
