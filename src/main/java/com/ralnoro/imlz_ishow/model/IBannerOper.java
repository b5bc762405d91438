/*
 * Contract for fetching banners, with the result delivered through the given ICommonCallBack.
 */
package com.ralnoro.imlz_ishow.model;

import com.ralnoro.imlz_ishow.bean.BannerBean;
import com.ralnoro.imlz_ishow.bean.ThemeCatBean;

public interface IBannerOper {
    void getBanner(BannerBean bannerBean, ThemeCatBean themeCatBean, ICommonCallBack commonCallBack);
}
