/*
 * Turns view requests about themes into calls on an IThemeOperImp model and routes each reply back
 * to the view held in the inherited mIView. Each public method copies its string arguments into
 * new beans and passes them to the model with an anonymous ICommonCallBack. In that callback, a
 * reply of the expected class goes to handleSuccess. Any other reply, null included, becomes
 * handleFailed with the fixed parse-failure text, and a model failure message is passed on
 * unchanged. All successes share one handleSuccess entry, so the view tells requests apart by the
 * runtime class of what it receives.
 */
package com.ralnoro.imlz_ishow.presenter;

import com.ralnoro.imlz_ishow.bean.Result;
import com.ralnoro.imlz_ishow.bean.ThemeBean;
import com.ralnoro.imlz_ishow.bean.ThemeBeanGroup;
import com.ralnoro.imlz_ishow.bean.ThemeCatBean;
import com.ralnoro.imlz_ishow.bean.ThemeCatBeanGroup;
import com.ralnoro.imlz_ishow.bean.UserBean;
import com.ralnoro.imlz_ishow.model.ICommonCallBack;
import com.ralnoro.imlz_ishow.model.Impl.IThemeOperImp;
import com.ralnoro.imlz_ishow.view.IView;

public class ThemeOperPresenter extends BasePresenter {
    /**
     * Built once in the constructor and reused by every request this presenter makes.
     */
    private IThemeOperImp iThemeOperImp;

    /**
     * mIView is assigned here because every callback below calls methods on it.
     */
    public ThemeOperPresenter(IView iView){
        mIView = iView;
        iThemeOperImp = new IThemeOperImp();
    }
    public void getThemeCats(){
        iThemeOperImp.getThemeCats(new ICommonCallBack() {
            @Override
            public void OperSuccess(Object object) {
                // instanceof is false for null, so a null reply also takes the failure branch.
                if(object instanceof ThemeCatBeanGroup){ //解析成功
                    ThemeCatBeanGroup themeCatBeanGroup = (ThemeCatBeanGroup) object;
                    mIView.handleSuccess(themeCatBeanGroup);
                }
                else{ //解析失败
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
     * pg and cat_id are the only fields set on the query bean. The strings are passed as given,
     * with no check for null or empty.
     */
    public void getThemes(String pg,String cat_id){
        ThemeCatBean cat = new ThemeCatBean();
        cat.pg = pg;
        cat.cat_id = cat_id;

        iThemeOperImp.getThemes(cat, new ICommonCallBack() {
            @Override
            public void OperSuccess(Object object) {
                // search also succeeds with ThemeBeanGroup, so a view that issues both requests
                // cannot tell the results apart by class alone.
                if(object instanceof ThemeBeanGroup){ //解析成功
                    ThemeBeanGroup themeBeanGroup = (ThemeBeanGroup) object;
                    mIView.handleSuccess(themeBeanGroup);
                }
                else{ //解析失败
                    mIView.handleFailed("数据解析失败");
                }
            }

            @Override
            public void OperFailed(String msg) {
                mIView.handleFailed(msg);
            }
        });
    }
    public void getThemeInfo(String theme_id){
        ThemeBean themeBean = new ThemeBean();
        themeBean.theme_id = theme_id;
        iThemeOperImp.getThemeInfo(themeBean, new ICommonCallBack() {
            @Override
            public void OperSuccess(Object object) {
                if(object instanceof ThemeBean){ //解析成功
                    ThemeBean themeinfo = (ThemeBean) object;
                    mIView.handleSuccess(themeinfo);
                }
                else{ //解析失败
                    mIView.handleFailed("数据解析失败");
                }
            }

            @Override
            public void OperFailed(String msg) {
                mIView.handleFailed(msg);
            }
        });
    }
    //搜索
    public void search(String pg,String keyword){
        // The query reuses ThemeCatBean, setting keyword where getThemes sets cat_id. pg is set
        // the same way as in getThemes.
        ThemeCatBean themeCatBean = new ThemeCatBean();
        themeCatBean.pg = pg;
        themeCatBean.keyword =keyword;
        iThemeOperImp.search(themeCatBean, new ICommonCallBack() {
            @Override
            public void OperSuccess(Object object) {
                if(object instanceof ThemeBeanGroup){
                    ThemeBeanGroup bean = (ThemeBeanGroup)object;
                    mIView.handleSuccess (bean);
                }
                else{
                    mIView.handleFailed("数据解析失败");
                }
            }

            @Override
            public void OperFailed(String msg) {
                mIView.handleFailed(msg);
            }
        });
    }
    //上传主题
    public void saveTheme(String user_token, String theme_cat_id,
                          String theme_name, String theme_image,String file_image,
                          String theme_brief,String theme_download_url,
                          String file_download,
                          String theme_video_url,
                          String file_video){
        // The upload is split over three beans: the token on UserBean, the category on
        // ThemeCatBean, and every text, URL and file field on ThemeBean. The model receives them
        // in that order.
        UserBean userBean = new UserBean();
        userBean.user_token = user_token;

        ThemeCatBean themeCatBean = new ThemeCatBean();
        themeCatBean.cat_id = theme_cat_id;

        ThemeBean themeBean = new ThemeBean();
        themeBean.theme_name = theme_name;
        themeBean.theme_image = theme_image;
        themeBean.file_image = file_image;
        themeBean.theme_brief = theme_brief;
        themeBean.theme_download_url = theme_download_url;
        themeBean.file_download = file_download;
        themeBean.theme_video_url = theme_video_url;
        themeBean.file_video = file_video;

        iThemeOperImp.saveTheme(userBean, themeCatBean, themeBean, new ICommonCallBack() {
            @Override
            public void OperSuccess(Object object) {
                // Only a Result counts as success. The view gets the Result object itself and is
                // left to inspect what it holds.
                if(object instanceof Result){
                    Result bean = (Result) object;
                    mIView.handleSuccess(bean);
                }
                else{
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
