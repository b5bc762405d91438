/*
 * Completes the base parser's second stage by deserializing the envelope's values string straight
 * into the requested bean class with fastjson, without using resultType.
 */
package com.ralnoro.imlz_ishow.parser;

import com.alibaba.fastjson.JSON;
import com.ralnoro.imlz_ishow.bean.IBean;
import com.ralnoro.imlz_ishow.exception.ParseContentException;

import java.lang.reflect.Type;

public class JsonResponseParser extends BaseResponseParser{

    @Override
    public Object parseItype(Type resultType, Class<? extends IBean> resultClass, String result) throws ParseContentException {
        return JSON.parseObject(result, resultClass);
    }
}
