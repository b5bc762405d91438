/*
 * Turns a raw JSON reply from the xUtils HTTP layer into a typed object in two stages. parse first
 * reads the whole body as an IBean envelope and checks its state; only then is the envelope's
 * values string passed to parseItype, which subclasses implement to build the final object. Every
 * failure along the way surfaces as a ParseContentException, carrying either the server's errmsg
 * and errno or the generic message with code "3300".
 */
package com.ralnoro.imlz_ishow.parser;

import com.alibaba.fastjson.JSON;
import com.ralnoro.imlz_ishow.bean.IBean;
import com.ralnoro.imlz_ishow.exception.ParseContentException;
import com.ralnoro.imlz_ishow.ui.utils.LogTool;

import java.lang.reflect.Type;

import org.xutils.http.app.ResponseParser;
import org.xutils.http.request.UriRequest;

public abstract class BaseResponseParser implements ResponseParser {
    
    @Override
    public void checkResponse(UriRequest request) throws Throwable {
        // Only logs the request, so no response is rejected at this stage.
        LogTool.d("request:" + request);
    }

    @Override
    public Object parse(Type resultType, Class<?> resultClass, String result)
            throws Throwable {

        IBean response;
        try {
            LogTool.d("response jsonString:" + result);
            // The body is always read as the common envelope, whatever resultClass is; any
            // exception here is printed and replaced by the generic error, so callers never see
            // the fastjson exception itself.
            response = JSON.parseObject(result, IBean.class);
        } catch (Exception e) {
            if (e != null) {
                e.printStackTrace();
            }
            throw new ParseContentException("数据解析失败", "3300");
        }

        // Success needs a non-null envelope whose state equals the string "1" exactly; for example
        // "0", "01" or a missing state all take the failure branch.
        if (response == null || response.state == null || !response.state.equals("1")) {
            // The server's own text is used only when errmsg is present, and the errno passed with
            // it may still be null; every other failure gets the generic error.
            if (response != null && response.state != null && response.errmsg != null) {
                throw new ParseContentException(response.errmsg, response.errno);
            } else {
                throw new ParseContentException("数据解析失败", "3300");
            }
        } else {
            try {
                // Only the nested values string goes on, with the caller's target type; any
                // Exception thrown by the subclass is printed and replaced by the generic error.
                return parseItype(resultType, (Class<? extends IBean>) resultClass, response.values);
            } catch (Exception e) {
                if (e != null) {
                    e.printStackTrace();
                }
                throw new ParseContentException("数据解析失败", "3300");
            }
        }
    }

    /**
     * Subclass hook that receives the unwrapped values string of a successful envelope and must
     * return an object of resultClass.
     */
    public abstract Object parseItype(Type resultType, Class<? extends IBean> resultClass, String result) throws ParseContentException;

}
