package com.ralnoro.imlz_ishow.model;

import com.ralnoro.imlz_ishow.bean.ThemeBean;
import com.ralnoro.imlz_ishow.bean.ThemeCatBean;
import com.ralnoro.imlz_ishow.bean.UserBean;

/**
 * Theme operations that answer through the callback. getThemeCats takes no input. saveTheme needs
 * the user, a category and the theme together.
 */
public interface IThemeOper {
    /**
     * @param themeCatBean
     * @param commonCallBack
     */
    void getThemes(ThemeCatBean themeCatBean, ICommonCallBack commonCallBack);

    /**
     * @param commonCallBack
     */
    void getThemeCats(ICommonCallBack commonCallBack);

    /**
     * 通过主题信息去服务器查找主题详细信息
     *
     * @param themeBean    主题基本信息
     * @param commonCallBack
     */
    void getThemeInfo(ThemeBean themeBean, ICommonCallBack commonCallBack);

    /**
     * @param userBean        登陆用户信息
     * @param themeCatBean    类型信息
     * @param themeBean       普通主题信息
     * @param commonCallBack
     */
    void saveTheme(UserBean userBean, ThemeCatBean themeCatBean, ThemeBean themeBean, ICommonCallBack commonCallBack);

    /**
     * 主题搜索
     *
     * @param themeCatBean
     * @param commonCallBack
     */
    void search(ThemeCatBean themeCatBean, ICommonCallBack commonCallBack);
}
