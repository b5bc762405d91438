/*
 * Base type for most beans in this package; it carries the status fields errmsg, state, errno and
 * values, which start null rather than empty.
 */
package com.ralnoro.imlz_ishow.bean;

import java.io.Serializable;

public class IBean implements Serializable {
    public String errmsg;
    public String state;
    public String errno;
    public String values;

    @Override
    public String toString() {
        return "IBean{" +
                "errmsg='" + errmsg + '\'' +
                ", state='" + state + '\'' +
                ", errno='" + errno + '\'' +
                ", values='" + values + '\'' +
                '}';
    }
}
