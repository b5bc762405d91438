/*
 * Turns plain string arguments from a view into request beans, passes them to an IVideoOperImp
 * operation, and sends the outcome back to a view. Each public method fills in only the bean
 * fields that its operation needs and attaches an anonymous callback. The callback checks the
 * runtime type of the returned object: a match goes to handleSuccess, any other object goes to
 * handleFailed with a fixed message, and a failure message from the model is passed on unchanged.
 * Most methods report to the view given to the constructor, while publishVideo reports to an
 * IViewLoading passed in with the call.
 */
package com.ralnoro.imlz_ishow.presenter;

import com.ralnoro.imlz_ishow.bean.Result;
import com.ralnoro.imlz_ishow.bean.ThemeBean;
import com.ralnoro.imlz_ishow.bean.ThemeCatBean;
import com.ralnoro.imlz_ishow.bean.ThemeCatBeanGroup;
import com.ralnoro.imlz_ishow.bean.Topics;
import com.ralnoro.imlz_ishow.bean.UserBean;
import com.ralnoro.imlz_ishow.bean.UserBeanGroup;
import com.ralnoro.imlz_ishow.bean.ZanVideoBean;
import com.ralnoro.imlz_ishow.bean.ZanVideoBeanGroup;
import com.ralnoro.imlz_ishow.model.ICommonCallBack;
import com.ralnoro.imlz_ishow.model.Impl.ICommonLoadingCallBack;
import com.ralnoro.imlz_ishow.model.Impl.IVideoOperImp;
import com.ralnoro.imlz_ishow.view.IView;
import com.ralnoro.imlz_ishow.view.IViewLoading;

/**
 * Holds one model instance and one view for its whole life, so every request from the same
 * presenter reports to the same view, and several requests may be in progress at once.
 */
public class VideoOperPresenter extends BasePresenter{
    /**
     * Created once in the constructor and reused by every request method.
     */
    private IVideoOperImp mIVideoOperImp;
    /**
     * Stores the view in the mIView field inherited from BasePresenter; every callback below
     * except those in publishVideo reads that field when it reports a result.
     */
    public VideoOperPresenter(IView mIView){
        this.mIView = mIView;
        mIVideoOperImp = new IVideoOperImp();
    }

    /**
     * Sends the caller's token together with the video id, because the model takes the user and
     * the video as separate beans.
     */
    public void zanVideo(String user_token,String video_id){
        UserBean mUserBean = new UserBean();
        mUserBean.user_token = user_token;
        ZanVideoBean mZanVideoBean = new ZanVideoBean();
        mZanVideoBean.video_id = video_id;
        mIVideoOperImp.zanVideo(mUserBean, mZanVideoBean, new ICommonCallBack() {
            @Override
            public void OperSuccess(Object object) {
                // instanceof is false for null, so a null or unexpected result is reported as a
                // failure and no cast error is thrown.
                if (object instanceof Result){
                    Result mResult = (Result)object;
                    mIView.handleSuccess(mResult);
                }else{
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
     * pg is the page to fetch and is carried in a ThemeCatBean, the same bean that getVideoList
     * and search use for paging.
     */
    public void getZanUsers(String pg,String video_id){
        ThemeCatBean mThemeCatBean = new ThemeCatBean();
        mThemeCatBean.pg = pg;
        ZanVideoBean mZanVideoBean = new ZanVideoBean();
        mZanVideoBean.video_id = video_id;
        mIVideoOperImp.getZanUsers(mThemeCatBean, mZanVideoBean, new ICommonCallBack() {
            @Override
            public void OperSuccess(Object object) {
                // A list of liking users is expected as a UserBeanGroup and not as a Result; any
                // other type counts as a parse failure.
                if (object instanceof UserBeanGroup){
                    UserBeanGroup mUserBeanGroup = (UserBeanGroup)object;
                    mIView.handleSuccess(mUserBeanGroup);
                }else{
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
     * Needs no input; a successful result must be a ThemeCatBeanGroup holding the category list.
     */
    public void getVideoCats(){
        mIVideoOperImp.getVideoCats(new ICommonCallBack() {
            @Override
            public void OperSuccess(Object object) {
                if (object instanceof ThemeCatBeanGroup){
                    ThemeCatBeanGroup mThemeCatBeanGroup = (ThemeCatBeanGroup)object;
                    mIView.handleSuccess(mThemeCatBeanGroup);
                }else{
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
     * Page and category travel in a single ThemeCatBean, so both values reach the model in one
     * object.
     */
    public void getVideoList(String pg,String cat_id){
        ThemeCatBean mThemeCatBean = new ThemeCatBean();
        mThemeCatBean.pg = pg;
        mThemeCatBean.cat_id = cat_id;
        mIVideoOperImp.getVideoList(mThemeCatBean, new ICommonCallBack() {
            @Override
            public void OperSuccess(Object object) {
                if (object instanceof ZanVideoBeanGroup){
                    ZanVideoBeanGroup mZanVideoBeanGroup = (ZanVideoBeanGroup)object;
                    mIView.handleSuccess(mZanVideoBeanGroup);
                }else{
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
     * Only video_id is set on the request bean; the success branch expects a different, filled-in
     * ZanVideoBean from the model.
     */
    public void getVideoInfo(String video_id){
        ZanVideoBean mZanVideoBean = new ZanVideoBean();
        mZanVideoBean.video_id = video_id;
        mIVideoOperImp.getVideoInfo(mZanVideoBean, new ICommonCallBack() {
            @Override
            public void OperSuccess(Object object) {
                // The check matches the type of the request bean, but the result object is not the
                // same instance that was sent.
                if (object instanceof ZanVideoBean){
                    ZanVideoBean mVideoBean = (ZanVideoBean)object;
                    mIView.handleSuccess(mVideoBean);
                }else{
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
     * Takes the upload fields as strings and spreads them over four beans: token in UserBean,
     * theme in ThemeBean, topic ids in Topics, and video and share-image fields in ZanVideoBean.
     * Results go to the iViewLoading argument and not to mIView.
     */
    public void publishVideo(String token, String theme_id, String topic_ids, String video_cat_id,
                             String video_name, String video_time, String video_url,String file_video,
                             String share_image, String file_share, IViewLoading iViewLoading){
        UserBean mUserBean = new UserBean();
        mUserBean.user_token = token;
        ThemeBean mThemeBean = new ThemeBean();
        mThemeBean.theme_id= theme_id;
        Topics mTopics = new Topics();
        mTopics.topic_ids = topic_ids;
        ZanVideoBean mZanVideoBean = new ZanVideoBean();
        mZanVideoBean.video_cat_id = video_cat_id;
        mZanVideoBean.video_name = video_name;
        mZanVideoBean.video_time = video_time;
        mZanVideoBean.video_url = video_url;
        mZanVideoBean.file_video = file_video;
        mZanVideoBean.share_image = share_image;
        mZanVideoBean.file_share = file_share;
        // An ICommonLoadingCallBack is used here because it also reports progress; the anonymous
        // class can read iViewLoading because that parameter is never reassigned.
        mIVideoOperImp.publishVideo(mUserBean, mThemeBean, mTopics, mZanVideoBean, new ICommonLoadingCallBack() {
            @Override
            public void OperSuccess(Object object) {
                // Within this callback, the inner mZanVideoBean declared below is a new local that
                // hides the request bean of the same name in the enclosing method.
                if (object instanceof ZanVideoBean){
                    ZanVideoBean mZanVideoBean = (ZanVideoBean)object;
                    iViewLoading.handleSuccess(mZanVideoBean);
                }else{
                    iViewLoading.handleFailed("数据解析失败");
                }
            }

            @Override
            public void OperFailed(String msg) {
                iViewLoading.handleFailed(msg);
            }

            // Passes total and current through without change, so any percentage is worked out by
            // the view; for example, 250 of 1000 would be 25 percent.
            @Override
            public void onLoading(long total, long current) {
                iViewLoading.onLoading(total,current);
            }
        });
    }
    /**
     * Uses the same paging bean as getVideoList, but fills in keyword where getVideoList sets
     * cat_id.
     */
    public void search(String pg,String keyword){
        ThemeCatBean mThemeCatBean = new ThemeCatBean();
        mThemeCatBean.pg = pg;
        mThemeCatBean.keyword = keyword;
        mIVideoOperImp.search(mThemeCatBean, new ICommonCallBack() {
            @Override
            public void OperSuccess(Object object) {
                if (object instanceof ZanVideoBeanGroup){
                    ZanVideoBeanGroup mZanVideoBeanGroup = (ZanVideoBeanGroup)object;
                    mIView.handleSuccess(mZanVideoBeanGroup);
                }else{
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
     * Sends only the video id and treats any Result as success; a Result is passed on whatever it
     * contains.
     */
    public void upVideoPlayCount(String video_id){
        ZanVideoBean mZanVideoBean = new ZanVideoBean();
        mZanVideoBean.video_id = video_id;
        mIVideoOperImp.upVideoPlayCount(mZanVideoBean, new ICommonCallBack() {
            @Override
            public void OperSuccess(Object object) {
                if (object instanceof Result){
                    Result mResult = (Result)object;
                    mIView.handleSuccess(mResult);
                }else{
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
     * Like zanVideo, sends the token and video id as two beans and expects a Result back.
     */
    public void delVideo(String user_token,String video_id){
        UserBean mUserBean = new UserBean();
        mUserBean.user_token = user_token;
        ZanVideoBean mZanVideoBean = new ZanVideoBean();
        mZanVideoBean.video_id = video_id;
        mIVideoOperImp.delVideo(mUserBean, mZanVideoBean, new ICommonCallBack() {
            @Override
            public void OperSuccess(Object object) {
                if (object instanceof Result){
                    Result mResult = (Result)object;
                    mIView.handleSuccess(mResult);
                }else{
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
     * The token and user_id both go in one UserBean; there is no page argument, unlike
     * getUserVideos.
     */
    public void getUserShares(String user_token,String user_id){
        UserBean mUserBean = new UserBean();
        mUserBean.user_token = user_token;
        mUserBean.user_id = user_id;
        mIVideoOperImp.getUserShares(mUserBean, new ICommonCallBack() {
            @Override
            public void OperSuccess(Object object) {
                if (object instanceof ZanVideoBeanGroup){
                    ZanVideoBeanGroup mZanVideoBeanGroup = (ZanVideoBeanGroup)object;
                    mIView.handleSuccess(mZanVideoBeanGroup);
                }else{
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
     * Here the page parameter is named page, but it is stored in the same pg field that the other
     * list requests use.
     */
    public void getUserVideos(String user_token,String user_id,String page){
        UserBean mUserBean = new UserBean();
        mUserBean.user_token = user_token;
        mUserBean.user_id = user_id;
        ThemeCatBean mThemeCatBean = new ThemeCatBean();
        // Sits in a separate ThemeCatBean because the model takes the user and the paging data as
        // separate arguments.
        mThemeCatBean.pg = page;
        mIVideoOperImp.getUserVideos(mUserBean, mThemeCatBean, new ICommonCallBack() {
            @Override
            public void OperSuccess(Object object) {
                if (object instanceof ZanVideoBeanGroup){
                    ZanVideoBeanGroup mZanVideoBeanGroup = (ZanVideoBeanGroup)object;
                    mIView.handleSuccess(mZanVideoBeanGroup);
                }else{
                    mIView.handleFailed("数据解析失败");
                }
            }

            @Override
            public void OperFailed(String msg) {
                mIView.handleFailed(msg);
            }
        });
    }
}
