/*
 * Platform codes sent when the user signs in through QQ or Weibo.
 */
package com.ralnoro.imlz_ishow.data;

/**
 * Values of User/connect's platform field (UserBean.sPlatform: 1 phone, 2 WeChat, 3 QQ, 4 Weibo).
 */
public class ConstantDatum {
    public static final String QQ = "3";
    public static final String WEIBO = "4";
}
