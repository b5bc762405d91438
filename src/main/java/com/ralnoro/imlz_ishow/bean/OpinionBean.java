/*
 * Carries a feedback message and the contact detail left with it, both defaulting to empty.
 */
package com.ralnoro.imlz_ishow.bean;

import java.io.Serializable;

public class OpinionBean extends IBean implements Serializable {
    public String feedback_content = "";
    public String feedback_contact = "";
}
