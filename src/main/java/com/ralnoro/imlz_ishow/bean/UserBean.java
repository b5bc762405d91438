/*
 * Holds one user's account and profile data as strings: identity, contact and login details,
 * social counts, follow state, and the fields sOpenid, sAccess_token, sPlatform and sData.
 * IMAppApplication builds one with only user_id and user_token set and stores it in
 * AppConfig.sUserBean, leaving the other fields empty.
 */
package com.ralnoro.imlz_ishow.bean;

import java.io.Serializable;

public class UserBean extends IBean implements Serializable {
    public String user_id = "";
    public String user_mobile = "";
    public String user_password = "";
    public String user_nick_name = "";
    public String user_signature = "";
    public String user_gender = "";//性别
    public String user_location = "";
    public String user_image = "";
    public String user_cat_id = "";//用户分类
    public String user_login_time = "";
    public String user_reg_time = "";
    public String user_login_count = "";
    /**
     * Together with user_id, this is one of the two fields IMAppApplication fills from
     * UserSharedPreferences at startup.
     */
    public String user_token = "";
    public String is_follow = "";
    public String follow_id = "";
    /**
     * Separate from the inherited IBean status fields errno and state; toString prints it first.
     */
    public String code = "";//状态码
    public String follow_count = "";
    public String share_count = "";
    public String video_count = "";
    public String video_total_count = "";
    public String fans_count = "";
    public String zan_count = "";
    public String share_ids = "";

    public String sOpenid = "";
    public String sAccess_token = "";
//  返回会员信息中sPlatform字段定义
//  1.手机注册或登录
//  2.微信注册或登录
//  3.qq注册或登录
//  4.微博注册或登录

    public String sPlatform = "";
    /**
     * Kept as a plain string; nothing in this class parses it.
     */
    public String sData = "";

    @Override
    public String toString() {
        return "UserBean{" +
                "code='" + code + '\'' +
                ", user_id='" + user_id + '\'' +
                ", user_mobile='" + user_mobile + '\'' +
                ", user_password='" + user_password + '\'' +
                ", user_nick_name='" + user_nick_name + '\'' +
                ", user_signature='" + user_signature + '\'' +
                ", user_gender='" + user_gender + '\'' +
                ", user_location='" + user_location + '\'' +
                ", user_image='" + user_image + '\'' +
                ", user_cat_id='" + user_cat_id + '\'' +
                ", user_login_time='" + user_login_time + '\'' +
                ", user_reg_time='" + user_reg_time + '\'' +
                ", user_login_count='" + user_login_count + '\'' +
                ", user_token='" + user_token + '\'' +
                ", is_follow='" + is_follow + '\'' +
                ", follow_id='" + follow_id + '\'' +
                ", follow_count='" + follow_count + '\'' +
                ", share_count='" + share_count + '\'' +
                ", video_count='" + video_count + '\'' +
                ", video_total_count='" + video_total_count + '\'' +
                ", fans_count='" + fans_count + '\'' +
                ", zan_count='" + zan_count + '\'' +
                ", share_ids='" + share_ids + '\'' +
                ", sOpenid='" + sOpenid + '\'' +
                ", sAccess_token='" + sAccess_token + '\'' +
                ", sPlatform='" + sPlatform + '\'' +
                ", sData='" + sData + '\'' +
                '}';
    }
}
