/*
 * Adds nothing to IGroup, so it carries only the inherited paging fields and IBean status fields.
 */
package com.ralnoro.imlz_ishow.bean;

public class CommonGroup extends IGroup {
}
