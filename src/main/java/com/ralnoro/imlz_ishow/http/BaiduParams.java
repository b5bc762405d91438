/*
 * Request parameters for a search call. xUtils builds the request from the HttpRequest
 * annotation's host and path, using DefaultParamsBuilder, and the public fields hold the values.
 */
package com.ralnoro.imlz_ishow.http;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;
import org.xutils.http.app.DefaultParamsBuilder;

@HttpRequest(host = "https://www.baidu.com", path = "s", builder = DefaultParamsBuilder.class)
public class BaiduParams extends RequestParams{
    public String wd;
    public int[] aa = new int[]{1, 2, 4};
    public List<String> bb = new ArrayList<>();
    /**
     * Each new instance starts with bb holding "a" then "c".
     */
    public BaiduParams() {
        bb.add("a");
        bb.add("c");
    }
}
