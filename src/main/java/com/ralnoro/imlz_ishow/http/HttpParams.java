/*
 * RequestParams subclass that adds nothing, so it behaves exactly like plain xUtils RequestParams.
 */
package com.ralnoro.imlz_ishow.http;

import org.xutils.http.RequestParams;

public class HttpParams extends RequestParams{
}
