package com.ralnoro.imlz_ishow.interfaces;

/**
 * 接口类
 * 
 */
public interface Clearable {

	/**清除**/
	void clear();

	/**是否已经清除**/
	boolean isCleared();

}
