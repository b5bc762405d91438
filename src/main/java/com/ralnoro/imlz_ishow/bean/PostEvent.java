/*
 * Carries an integer code in what and an arbitrary payload in object, defaulting to 0 and null; it
 * does not extend IBean.
 */
package com.ralnoro.imlz_ishow.bean;

import java.io.Serializable;

public class PostEvent implements Serializable {
    public int what = 0;
    public Object object = null;
}
