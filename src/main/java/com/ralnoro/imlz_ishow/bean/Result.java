/*
 * Holds a generic response's code, msg and data as strings; the trailing comments show sample
 * values such as code -1 with data null.
 */
package com.ralnoro.imlz_ishow.bean;

import java.io.Serializable;

public class Result extends IBean implements Serializable {
    public String code = "";//-1",
    public String msg = "";//登录失败！该会员不存在请先注册",
    public String data = "";//null

    @Override
    public String toString() {
        return "Result{" +
                "code='" + code + '\'' +
                ", msg='" + msg + '\'' +
                ", data='" + data + '\'' +
                '}';
    }
}
