/*
 * Default constants for animated text: black, size 16, empty text, alpha 1 to 0, and Y moving from
 * 0 to DISTANCE (60).
 */
package com.ralnoro.imlz_ishow.interfaces;

import android.graphics.Color;

public interface IGoodView {
	/** * 文字颜色*/
	int TEXT_COLOR = Color.BLACK;
	/** * 文字大小 */
	int TEXT_SIZE = 16;
	/** * 默认文字 */
	String TEXT = "";
	/** * 默认移动距离 */
	int DISTANCE = 60;
	/** * 动画执行时间 */
	int DURATION = 800;
	/** * 透明度参数 */
	float FROM_ALPHA = 1.0f, TO_ALPHA = 0.0f;
	/** * XY位置参数 */
	int FROM_Y_DELTA = 0, TO_Y_DELTA = DISTANCE;
}
