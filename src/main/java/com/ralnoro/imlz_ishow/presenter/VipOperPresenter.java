/*
 * Connects a screen that implements IView to the account, social and video-history operations of
 * IVipOperImp. Each public method copies its string arguments into new request beans (UserBean,
 * ThemeCatBean or ZanVideoBean). It passes them, with an anonymous ICommonCallBack, to the
 * IVipOperImp method of the same name, and turns whichever callback the model invokes into one
 * view call. A success is forwarded through handleSuccess only when the returned object has the
 * type that operation expects. Any other object, including null, becomes handleFailed with one
 * fixed parse-failure message, and model failure messages pass through unchanged. The view and the
 * model are set once in the constructor and shared by every operation, so one view receives
 * results of all request kinds.
 */
package com.ralnoro.imlz_ishow.presenter;

import com.ralnoro.imlz_ishow.bean.Result;
import com.ralnoro.imlz_ishow.bean.ThemeCatBean;
import com.ralnoro.imlz_ishow.bean.UserBean;
import com.ralnoro.imlz_ishow.bean.UserBeanGroup;
import com.ralnoro.imlz_ishow.bean.ZanVideoBean;
import com.ralnoro.imlz_ishow.bean.ZanVideoBeanGroup;
import com.ralnoro.imlz_ishow.model.ICommonCallBack;
import com.ralnoro.imlz_ishow.model.Impl.IVipOperImp;
import com.ralnoro.imlz_ishow.view.IView;

/**
 * Keeps no per-request state: each call builds its own beans and callback, so several requests can
 * be outstanding on one instance. Their results reach the view in whatever order the model invokes
 * the callbacks.
 */
public class VipOperPresenter extends BasePresenter {
    /**
     * Created by the constructor and never replaced; every operation below delegates to this one
     * instance.
     */
    private IVipOperImp mIVipOperImp;
    public VipOperPresenter(IView iView){
       // mIView is declared in BasePresenter; assigning it here matters because every callback in
       // this class reports through it.
       this.mIView=iView;
        this.mIVipOperImp=new IVipOperImp();
    }

    /**
     * 发送验证码
     *
     * @param user_mobile 手机号
     */
    public void sendCode(String user_mobile){
        // Only user_mobile is set, so the other UserBean fields stay as the no-argument
        // constructor leaves them.
        UserBean userBean=new UserBean();
        userBean.user_mobile=user_mobile;

        mIVipOperImp.sendCode(userBean, new ICommonCallBack() {
            @Override
            public void OperSuccess(Object object) {
                // instanceof is false for null, so a null payload also takes the failure branch.
                // For example, if the model hands back a UserBean here instead of a Result, the
                // view gets handleFailed with the fixed parse message rather than a success.
                if (object instanceof Result){
                    Result result= (Result) object;
                    mIView.handleSuccess(result);
                }else {
                  mIView.handleFailed("数据解析失败");
                }
            }

            @Override
            public void OperFailed(String msg) {
                // The model's text is forwarded as is, so the view sees model errors and the fixed
                // parse message through the same handleFailed call.
                mIView.handleFailed(msg);
            }
        });

    }
    /**
     * 用户登录
     *
     * @param user_mobile   手机号
     * @param user_password 密码
     */
    public void login(String user_mobile,String user_password){
        UserBean userBean=new UserBean();
        userBean.user_mobile=user_mobile;
        // The password is copied unchanged; this presenter does no hashing or checking of it.
        userBean.user_password=user_password;

        mIVipOperImp.login(userBean, new ICommonCallBack() {
            @Override
            public void OperSuccess(Object object) {
                // Login expects the user record itself rather than a Result, so the view's
                // handleSuccess receives a UserBean for this call.
                if (object instanceof UserBean){
                    UserBean bean= (UserBean) object;
                    mIView.handleSuccess(bean);
                }else {
                    mIView.handleFailed("数据解析失败");
                }
            }

            @Override
            public void OperFailed(String msg) {
                mIView.handleFailed(msg);
            }
        });
    }

    /**
     * 忘记密码
     *
     * @param user_mobile   手机号
     * @param user_password 密码
     * @param code          验证码
     */
    public void forgetPassword(String user_mobile,String user_password,String code){
        UserBean userBean=new UserBean();
        userBean.user_mobile=user_mobile;
        userBean.user_password=user_password;
        // The mobile number, new password and verification code travel together in one UserBean.
        userBean.code=code;

        mIVipOperImp.forgetPassword(userBean, new ICommonCallBack() {
            @Override
            public void OperSuccess(Object object) {
                // As with sendCode, success is a Result, not a UserBean.
                if (object instanceof Result){
                    Result bean= (Result) object;
                    mIView.handleSuccess(bean);
                }else {
                    mIView.handleFailed("数据解析失败");
                }
            }

            @Override
            public void OperFailed(String msg) {
                mIView.handleFailed(msg);
            }
        });
    }

    /**
     * 获取用户粉丝列表
     *
     * @param user_id   用户id
     * @param user_token 用户令牌
     * @param page         请求页
     */
    public void getUserFans(String user_id,String user_token,String page){
        UserBean userBean=new UserBean();
        userBean.user_id=user_id;
        userBean.user_token=user_token;
        // Paging is carried in a separate ThemeCatBean; page is stored as given, with no parsing
        // or range check here.
        ThemeCatBean themeCatBean=new ThemeCatBean();
        themeCatBean.pg=page;
        mIVipOperImp.getUserFans(userBean, themeCatBean, new ICommonCallBack() {
            @Override
            public void OperSuccess(Object object) {
                // Fans and follows both arrive as UserBeanGroup, and search does too, so a view
                // issuing more than one of these cannot tell the results apart by type alone.
                if (object instanceof UserBeanGroup){
                    UserBeanGroup userBeanGroup= (UserBeanGroup) object;
                    mIView.handleSuccess(userBeanGroup);
                }else {
                    mIView.handleFailed("数据解析失败");
                }
            }

            @Override
            public void OperFailed(String msg) {
                mIView.handleFailed(msg);
            }
        });
    }

    /**
     * 获取用户关注列表
     *
     * @param user_id   用户id
     * @param user_token 用户令牌
     * @param page         请求页
     */
    public void getUserFollow(String user_id,String user_token,String page){
        // Built exactly like getUserFans, with user id, token and page; only the model method
        // called differs.
        UserBean userBean=new UserBean();
        userBean.user_id=user_id;
        userBean.user_token=user_token;
        ThemeCatBean themeCatBean=new ThemeCatBean();
        themeCatBean.pg=page;
        mIVipOperImp.getUserFollow(userBean, themeCatBean, new ICommonCallBack() {
            @Override
            public void OperSuccess(Object object) {
                if (object instanceof UserBeanGroup){
                    UserBeanGroup userBeanGroup= (UserBeanGroup) object;
                    mIView.handleSuccess(userBeanGroup);
                }else {
                    mIView.handleFailed("数据解析失败");
                }
            }

            @Override
            public void OperFailed(String msg) {
                mIView.handleFailed(msg);
            }
        });
    }

    /**
     * 关注用户
     *
     * @param user_token user token
     * @param follow_id  关注id
     */
    public void followUser(String user_token,String follow_id){
        UserBean userBean=new UserBean();
        userBean.user_token=user_token;
        // No user_id is set: the token and the target follow_id are the only fields the model
        // receives.
        userBean.follow_id=follow_id;
        mIVipOperImp.followUser(userBean, new ICommonCallBack() {
            @Override
            public void OperSuccess(Object object) {
                // Following reports a plain Result, the same type cancelFollowUser uses.
                if (object instanceof Result){
                    Result result= (Result) object;
                    mIView.handleSuccess(result);
                }else {
                    mIView.handleFailed("数据解析失败");
                }
            }

            @Override
            public void OperFailed(String msg) {
                mIView.handleFailed(msg);
            }
        });
    }

    /**
     * 获取用户信息
     *
     * @param user_id   user id
     * @param user_token token
     */
    public void getUserInfo(String user_id,String user_token){
        UserBean userBean=new UserBean();
        userBean.user_id=user_id;
        userBean.user_token=user_token;
        // The same id-plus-token request shape as getUserStatistics, but a different model method.
        mIVipOperImp.getUserInfo(userBean, new ICommonCallBack() {
            @Override
            public void OperSuccess(Object object) {
                if (object instanceof UserBean){
                    // This local shadows the enclosing method's request bean; here it refers to
                    // the object the model returned.
                    UserBean userBean= (UserBean) object;
                    mIView.handleSuccess(userBean);
                }else {
                    mIView.handleFailed("数据解析失败");
                }
            }

            @Override
            public void OperFailed(String msg) {
                mIView.handleFailed(msg);
            }
        });
    }

    /**
     * 获取用户分享的视频
     *
     * @param user_id   user id
     * @param user_token token
     * @param pg          请求的页
     */
    public void getUserShare(String user_id,String user_token,String pg){
        UserBean userBean=new UserBean();
        userBean.user_id=user_id;
        userBean.user_token=user_token;
        ThemeCatBean themeCatBean=new ThemeCatBean();
        // The page parameter is named pg here but is copied into ThemeCatBean.pg exactly like page
        // in the list methods above.
        themeCatBean.pg=pg;
        mIVipOperImp.getUserShare(userBean, themeCatBean, new ICommonCallBack() {
            @Override
            public void OperSuccess(Object object) {
                // Share lists, share details, liked lists, liked details and play history all
                // succeed with ZanVideoBeanGroup.
                if (object instanceof ZanVideoBeanGroup){
                    ZanVideoBeanGroup shareVideoBeanGroup= (ZanVideoBeanGroup) object;
                    mIView.handleSuccess(shareVideoBeanGroup);
                }else {
                    mIView.handleFailed("数据解析失败");
                }
            }

            @Override
            public void OperFailed(String msg) {
                mIView.handleFailed(msg);
            }
        });
    }

    /**
     * 获取用户分享的视频详细信息
     *
     * @param user_token token
     * @param user_id   user id
     * @param share_id 分享id
     */
    public void getUserSharesInfo(String user_token,String user_id,String share_id){
        // The parameters come token first and user id second, the reverse of getUserShare; both
        // are plain strings, so a swapped call still compiles and sends the wrong values.
        UserBean userBean=new UserBean();
        userBean.user_id=user_id;
        userBean.user_token=user_token;
        // share_id goes into a ZanVideoBean instead of a ThemeCatBean, because detail requests
        // name one share rather than a page.
        ZanVideoBean zanVideoBean=new ZanVideoBean();
        zanVideoBean.share_id=share_id;
        mIVipOperImp.getUserSharesInfo(userBean, zanVideoBean, new ICommonCallBack() {
            @Override
            public void OperSuccess(Object object) {
                // A detail request still expects a group here, not a single ZanVideoBean.
                if (object instanceof ZanVideoBeanGroup){
                    ZanVideoBeanGroup zanVideoBeanGroup= (ZanVideoBeanGroup) object;
                    mIView.handleSuccess(zanVideoBeanGroup);
                }else {
                    mIView.handleFailed("数据解析失败");
                }
            }

            @Override
            public void OperFailed(String msg) {
                mIView.handleFailed(msg);
            }
        });
    }

    /**
     * 获取用户点赞过的视频列表
     *
     * @param user_token 用户令牌
     * @param pg          页
     */
    public void getUserZanVideos(String user_token,String pg){
        UserBean userBean=new UserBean();
        // Only the token identifies the user in this request; user_id is left unset.
        userBean.user_token=user_token;
        ThemeCatBean themeCatBean=new ThemeCatBean();
        themeCatBean.pg=pg;
        mIVipOperImp.getUserZanVideos(userBean, themeCatBean, new ICommonCallBack() {
            @Override
            public void OperSuccess(Object object) {
                if (object instanceof ZanVideoBeanGroup){
                    ZanVideoBeanGroup zanVideoBeanGroup= (ZanVideoBeanGroup) object;
                    mIView.handleSuccess(zanVideoBeanGroup);
                }else {
                    mIView.handleFailed("数据解析失败");
                }
            }

            @Override
            public void OperFailed(String msg) {
                mIView.handleFailed(msg);
            }
        });
    }

    /**
     * 获取用户点赞的视频详细信息
     *
     * @param user_token 用户令牌
     * @param share_id    分享 id
     */
    public void getUserZanVideosInfo(String user_token,String share_id){
        UserBean userBean=new UserBean();
        // As in getUserZanVideos, no user_id is sent, only the token and the share id.
        userBean.user_token=user_token;
        ZanVideoBean zanVideoBean=new ZanVideoBean();
        zanVideoBean.share_id=share_id;
        mIVipOperImp.getUserZanVideosInfo(userBean, zanVideoBean, new ICommonCallBack() {
            @Override
            public void OperSuccess(Object object) {
                // The result has to be a ZanVideoBeanGroup for this detail call too; a lone
                // ZanVideoBean would fall to the failure branch.
                if (object instanceof ZanVideoBeanGroup){
                    ZanVideoBeanGroup zanVideoBeanGroup= (ZanVideoBeanGroup) object;
                    mIView.handleSuccess(zanVideoBeanGroup);
                }else {
                    mIView.handleFailed("数据解析失败");
                }
            }

            @Override
            public void OperFailed(String msg) {
                mIView.handleFailed(msg);
            }
        });
    }
    /**
     * 获取用户statistics
     * @param user_id    用户id
     * @param user_token 用户令牌
     */
    public void getUserStatistics(String user_id,String user_token){
        UserBean userBean=new UserBean();
        userBean.user_id=user_id;
        userBean.user_token=user_token;
        // Statistics are requested with the same two fields as getUserInfo.
        mIVipOperImp.getUserStatistics(userBean, new ICommonCallBack() {
            @Override
            public void OperSuccess(Object object) {
                // Statistics come back as a UserBean rather than a dedicated type, so the view
                // gets the same type as from getUserInfo.
                if (object instanceof UserBean){
                    UserBean bean= (UserBean) object;
                    mIView.handleSuccess(bean);
                }else {
                    mIView.handleFailed("数据解析失败");
                }
            }

            @Override
            public void OperFailed(String msg) {
                mIView.handleFailed(msg);
            }
        });
    }

    /**
     * 搜索
     *
     * @param pg      页
     * @param keyword 关键字
     */
    public void search(String pg,String keyword){
        // The only operation that builds no UserBean: just the page and keyword are sent, with no
        // token.
        ThemeCatBean themeCatBean=new ThemeCatBean();
        themeCatBean.pg=pg;
        themeCatBean.keyword=keyword;
        mIVipOperImp.search(themeCatBean, new ICommonCallBack() {
            @Override
            public void OperSuccess(Object object) {
                // Search results are users, wrapped in UserBeanGroup like the fans and follow
                // lists.
                if (object instanceof UserBeanGroup){
                    UserBeanGroup bean= (UserBeanGroup) object;
                    mIView.handleSuccess(bean);
                }else {
                    mIView.handleFailed("数据解析失败");
                }
            }

            @Override
            public void OperFailed(String msg) {
                mIView.handleFailed(msg);
            }
        });
    }

    /**
     * 取消关注用户
     *
     * @param user_token user token
     * @param follow_id  关注id
     */
    public void cancelFollowUser(String user_token,String follow_id){
        UserBean userBean=new UserBean();
        userBean.user_token=user_token;
        userBean.follow_id=follow_id;
        // Same request shape as followUser; only the model method differs, and the view receives a
        // Result in both cases.
        mIVipOperImp.cancelFollowUser(userBean, new ICommonCallBack() {
            @Override
            public void OperSuccess(Object object) {
                if (object instanceof Result){
                   Result result= (Result) object;
                    mIView.handleSuccess(result);
                }else {
                    mIView.handleFailed("数据解析失败");
                }
            }

            @Override
            public void OperFailed(String msg) {
                mIView.handleFailed(msg);
            }
        });
    }

    /**
     * 更新用户头像
     *
     * @param user_token user token
     * @param user_image 用户头像
     */
    public void uploadAvatar(String user_token,String user_image){
        UserBean userBean=new UserBean();
        userBean.user_token=user_token;
        // user_image is copied as the given string; this presenter does no file reading or
        // encoding.
        userBean.user_image=user_image;
        mIVipOperImp.uploadAvatar(userBean, new ICommonCallBack() {
            @Override
            public void OperSuccess(Object object) {
                if (object instanceof Result){
                    Result result= (Result) object;
                    mIView.handleSuccess(result);
                }else {
                    mIView.handleFailed("数据解析失败");
                }
            }

            @Override
            public void OperFailed(String msg) {
                mIView.handleFailed(msg);
            }
        });
    }

    /**
     * 保存用户信息
     *
     * @param user_token       user token
     * @param user_nick_name   用户昵称
     * @param user_gender      用户性别
     * @param user_location    用户所在地
     * @param user_signature   用户签名
     * @param user_image       用户图像
     */
    public void saveUser(String user_token,String user_nick_name,String user_gender,String user_location,String user_signature,String user_image){
        UserBean userBean=new UserBean();
        // All six arguments are copied even when null or empty; this presenter does not skip
        // unchanged fields.
        userBean.user_token=user_token;
        userBean.user_nick_name=user_nick_name;
        userBean.user_gender=user_gender;
        userBean.user_location=user_location;
        userBean.user_signature=user_signature;
        userBean.user_image=user_image;
        mIVipOperImp.saveUser(userBean, new ICommonCallBack() {
            @Override
            public void OperSuccess(Object object) {
                if (object instanceof Result){
                    Result result= (Result) object;
                    // Saving reports only a Result, not the updated user record.
                    mIView.handleSuccess(result);
                }else {
                    mIView.handleFailed("数据解析失败");
                }
            }

            @Override
            public void OperFailed(String msg) {
                mIView.handleFailed(msg);
            }
        });
    }
    /**
     * 用户注册
     *
     * @param user_mobile   手机号
     * @param user_password 用户密码
     * @param user_nick_name 用户昵称
     * @param code 验证码
     * @param user_image 用户头像
     */
    public void reg(String user_mobile,String user_password,String user_nick_name,String code,String user_image){
        UserBean userBean=new UserBean();
        userBean.user_mobile=user_mobile;
        userBean.user_password=user_password;
        userBean.user_nick_name=user_nick_name;
        userBean.code=code;
        // Registration carries the same mobile, password and code fields as forgetPassword, plus a
        // nickname and an image.
        userBean.user_image=user_image;
        mIVipOperImp.reg(userBean, new ICommonCallBack() {
            @Override
            public void OperSuccess(Object object) {
                // Registration succeeds with a UserBean, like login and connect, not with a
                // Result.
                if (object instanceof UserBean){
                    UserBean bean= (UserBean) object;
                    mIView.handleSuccess(bean);
                }else {
                    mIView.handleFailed("数据解析失败");
                }
            }

            @Override
            public void OperFailed(String msg) {
                mIView.handleFailed(msg);
            }
        });
    }

    /**
     * 用户播放历史
     *
     * @param user_token 用户令牌
     * @param share_ids   视频id列表
     */
    public void playHistory(String user_token,String share_ids){
        UserBean userBean=new UserBean();
        userBean.user_token=user_token;
        // share_ids is one string for the whole id list; it is copied as given, with no splitting
        // or joining here.
        userBean.share_ids=share_ids;
        mIVipOperImp.playHistory(userBean, new ICommonCallBack() {
            @Override
            public void OperSuccess(Object object) {
                // History comes back as a ZanVideoBeanGroup, the same type as the share and
                // liked-video lists.
                if (object instanceof ZanVideoBeanGroup){
                    ZanVideoBeanGroup zanVideoBeanGroup= (ZanVideoBeanGroup) object;
                    mIView.handleSuccess(zanVideoBeanGroup);
                }else {
                    mIView.handleFailed("数据解析失败");
                }
            }

            @Override
            public void OperFailed(String msg) {
                mIView.handleFailed(msg);
            }
        });
    }

    /**
     * 第三方登录
     *
     * @param openid       openid
     * @param access_token 令牌
     * @param platform    平台
     * @param data         其它数据
     */
    public void connect(String openid, String access_token,String platform,String data){
        UserBean userBean=new UserBean();
        // Third-party credentials use the s-prefixed UserBean fields, not user_mobile or
        // user_password.
        userBean.sOpenid=openid;
        userBean.sAccess_token=access_token;
        userBean.sPlatform=platform;
        userBean.sData=data;
        // The view gets a UserBean on success, just as with login and reg.
        mIVipOperImp.connect(userBean, new ICommonCallBack() {
            @Override
            public void OperSuccess(Object object) {
                if (object instanceof UserBean){
                    UserBean bean= (UserBean) object;
                    mIView.handleSuccess(bean);
                }else {
                    mIView.handleFailed("数据解析失败");
                }
            }

            @Override
            public void OperFailed(String msg) {
                // As in every operation here, model failures reach the view unchanged through
                // handleFailed.
                mIView.handleFailed(msg);
            }
        });
    }
}
