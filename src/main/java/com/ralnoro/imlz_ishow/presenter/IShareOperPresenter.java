/*
 * Exposes the share model's video operations to one view: category and hot-search lists, paged
 * category videos, video details and related videos, keyword search, deletion and upload. Every
 * method builds fresh beans from its string arguments, calls the same-named IShareOperImp method
 * and checks the result's runtime type before forwarding it. Lists arrive as ThemeCatBeanGroup or
 * ZanVideoBeanGroup, a single video as ZanVideoBean, and deletes and uploads as Result. A wrong
 * type or null yields the fixed parse-failure text, and model errors reach mIView unchanged.
 */
package com.ralnoro.imlz_ishow.presenter;

import com.ralnoro.imlz_ishow.bean.Result;
import com.ralnoro.imlz_ishow.bean.ThemeCatBean;
import com.ralnoro.imlz_ishow.bean.ThemeCatBeanGroup;
import com.ralnoro.imlz_ishow.bean.UserBean;
import com.ralnoro.imlz_ishow.bean.ZanVideoBean;
import com.ralnoro.imlz_ishow.bean.ZanVideoBeanGroup;
import com.ralnoro.imlz_ishow.model.ICommonCallBack;
import com.ralnoro.imlz_ishow.model.Impl.IShareOperImp;
import com.ralnoro.imlz_ishow.view.IView;

public class IShareOperPresenter extends BasePresenter {

    private IShareOperImp mIShareOperImp;

    /**
     * mIView is read each time a callback fires rather than captured here, so detaching the view
     * through removeIView takes effect even for requests already started.
     */
    public IShareOperPresenter(IView IView) {
        this.mIView = IView;
        mIShareOperImp = new IShareOperImp();
    }

    /** 获取分享视频分类 */
    public void getShareCats() {
        // Needs no input; the category list must come back as a ThemeCatBeanGroup.
        mIShareOperImp.getShareCats(new ICommonCallBack() {
            @Override
            public void OperSuccess(Object object) {
                if (object instanceof ThemeCatBeanGroup) {
                    ThemeCatBeanGroup themeCatBeanGroup = (ThemeCatBeanGroup) object;
                    mIView.handleSuccess(themeCatBeanGroup);
                } else {
                    mIView.handleFailed("数据解析失败");
                }
            }
            @Override
            public void OperFailed(String msg) {
                mIView.handleFailed(msg);
            }
        });
    }

    /** 获取热门搜索 */
    public void topSearches() {
        // Uses ThemeCatBeanGroup as its result type, as getShareCats does, so a view receiving
        // both cannot tell them apart by type alone.
        mIShareOperImp.topSearches(new ICommonCallBack() {
            @Override
            public void OperSuccess(Object object) {
                if (object instanceof ThemeCatBeanGroup) {
                    ThemeCatBeanGroup themeCatBeanGroup = (ThemeCatBeanGroup) object;
                    mIView.handleSuccess(themeCatBeanGroup);
                } else {
                    mIView.handleFailed("数据解析失败");
                }
            }
            @Override
            public void OperFailed(String msg) {
                mIView.handleFailed(msg);
            }
        });
    }

    /** 获取分享视频
     * @param pg
     * @param cat_id */
    public void getShareVideos(String pg, String cat_id) {
        // Page and category share one ThemeCatBean, and both are passed on as given, null or empty
        // included.
        ThemeCatBean themeCatBean = new ThemeCatBean();
        themeCatBean.pg = pg;
        themeCatBean.cat_id = cat_id;
        mIShareOperImp.getShareVideos(themeCatBean, new ICommonCallBack() {
            @Override
            public void OperSuccess(Object object) {
                if (object instanceof ZanVideoBeanGroup) {
                    ZanVideoBeanGroup zanVideoBeanGroup = (ZanVideoBeanGroup) object;
                    mIView.handleSuccess(zanVideoBeanGroup);
                } else {
                    mIView.handleFailed("数据解析失败");
                }
            }
            @Override
            public void OperFailed(String msg) {
                mIView.handleFailed(msg);
            }
        });
    }

    /** 获取分类相关视频 */
    public void getShareVideosInfo(String user_token, String share_id, String cat_id) {
        // Three beans carry the token, the video id and the category, and the expected reply is a
        // list of videos rather than one video.
        UserBean userBean = new UserBean();
        userBean.user_token = user_token;
        ZanVideoBean zanVideoBean = new ZanVideoBean();
        zanVideoBean.share_id = share_id;
        ThemeCatBean themeCatBean = new ThemeCatBean();
        themeCatBean.cat_id = cat_id;
        mIShareOperImp.getShareVideosInfo(userBean, zanVideoBean, themeCatBean, new ICommonCallBack() {
            @Override
            public void OperSuccess(Object object) {
                if (object instanceof ZanVideoBeanGroup) {
                    ZanVideoBeanGroup zanVideoBeanGroup = (ZanVideoBeanGroup) object;
                    mIView.handleSuccess(zanVideoBeanGroup);
                } else {
                    mIView.handleFailed("数据解析失败");
                }
            }
            @Override
            public void OperFailed(String msg) {
                mIView.handleFailed(msg);
            }
        });
    }

    /** 获取视频详情信息 */
    public void getShareVideoInfo(String user_token, String share_id) {
        // Unlike getShareVideosInfo, this expects a single ZanVideoBean, so a group-shaped reply
        // is reported as a parse failure.
        UserBean userBean = new UserBean();
        userBean.user_token = user_token;
        ZanVideoBean zanVideoBean = new ZanVideoBean();
        zanVideoBean.share_id = share_id;
        mIShareOperImp.getShareVideoInfo(userBean, zanVideoBean, new ICommonCallBack() {
            @Override
            public void OperSuccess(Object object) {
                if (object instanceof ZanVideoBean) {
                    ZanVideoBean zanVideoBean = (ZanVideoBean) object;
                    mIView.handleSuccess(zanVideoBean);
                } else {
                    mIView.handleFailed("数据解析失败");
                }
            }
            @Override
            public void OperFailed(String msg) {
                mIView.handleFailed(msg);
            }
        });
    }

    /** 删除上传的视频 */
    public void delShareVideo(String user_token, String share_id) {
        // The video is named only by share_id alongside the user's token; success comes back as a
        // Result.
        UserBean userBean = new UserBean();
        userBean.user_token = user_token;
        ZanVideoBean zanVideoBean = new ZanVideoBean();
        zanVideoBean.share_id = share_id;
        mIShareOperImp.delShareVideo(userBean, zanVideoBean, new ICommonCallBack() {
            @Override
            public void OperSuccess(Object object) {
                if (object instanceof Result) {
                    Result result = (Result) object;
                    mIView.handleSuccess(result);
                } else {
                    mIView.handleFailed("数据解析失败");
                }
            }
            @Override
            public void OperFailed(String msg) {
                mIView.handleFailed(msg);
            }
        });
    }

    /** 搜索
     * @param pg
     * @param keyword */
    public void search(String pg, String keyword) {
        // The keyword sits in ThemeCatBean.keyword next to the page, and both go to the model
        // unchanged.
        ThemeCatBean themeCatBean = new ThemeCatBean();
        themeCatBean.pg = pg;
        themeCatBean.keyword = keyword;
        mIShareOperImp.search(themeCatBean, new ICommonCallBack() {
            @Override
            public void OperSuccess(Object object) {
                // Search results are a ZanVideoBeanGroup.
                if (object instanceof ZanVideoBeanGroup) {
                    ZanVideoBeanGroup zanVideoBeanGroup = (ZanVideoBeanGroup) object;
                    mIView.handleSuccess(zanVideoBeanGroup);
                } else {
                    mIView.handleFailed("数据解析失败");
                }
            }
            @Override
            public void OperFailed(String msg) {
                mIView.handleFailed(msg);
            }
        });
    }

    /** 搜索
     * @param keyword
     * @param user_token
     * @param share_id */
    public void searchInfo(String user_token, String keyword, String share_id) {
        // The parameters are declared as user_token, keyword, share_id, which is not the order of
        // the javadoc above; callers must follow the declaration.
        UserBean userBean = new UserBean();
        userBean.user_token = user_token;
        ThemeCatBean themeCatBean = new ThemeCatBean();
        themeCatBean.keyword = keyword;
        ZanVideoBean zanVideoBean = new ZanVideoBean();
        zanVideoBean.share_id = share_id;
        mIShareOperImp.searchInfo(userBean, themeCatBean, zanVideoBean,
                new ICommonCallBack() {
                    @Override
                    public void OperSuccess(Object object) {
                        if (object instanceof ZanVideoBeanGroup) {
                            ZanVideoBeanGroup zanVideoBeanGroup = (ZanVideoBeanGroup) object;
                            mIView.handleSuccess(zanVideoBeanGroup);
                        } else {
                            mIView.handleFailed("数据解析失败");
                        }
                    }
                    @Override
                    public void OperFailed(String msg) {
                        mIView.handleFailed(msg);
                    }
                });
    }
    /** 分享视频
     * @param user_token
     * @param share_cat_id
     * @param share_name
     * @param share_video_id
     * @param share_image
     * @param file */
    public void shareVideo(String user_token, String share_cat_id, String share_name, String share_video_id, String share_image, String file) {
        // share_cat_id becomes the ThemeCatBean's cat_id, share_video_id lands in video_id and
        // file in file_video; the model receives all three beans together.
        UserBean userBean = new UserBean();
        userBean.user_token = user_token;
        ThemeCatBean themeCatBean = new ThemeCatBean();
        themeCatBean.cat_id = share_cat_id;
        ZanVideoBean shareVideoBean = new ZanVideoBean();
        shareVideoBean.share_name = share_name;
        shareVideoBean.share_image=share_image;
        shareVideoBean.video_id=share_video_id;
        shareVideoBean.file_video=file;

        mIShareOperImp.shareVideo(userBean, themeCatBean, shareVideoBean, new ICommonCallBack() {
            @Override
            public void OperSuccess(Object object) {
                // A successful upload is reported only as a Result, not as the new video.
                if (object instanceof Result) {
                    Result bean= (Result) object;
                    mIView.handleSuccess(bean);
                } else {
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
