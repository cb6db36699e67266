/*
 * Turns a MotionEvent action code into its platform name for logging.
 */
package com.view.test;

import android.view.MotionEvent;

public class TouchEventUtil {

	/**
	 * 触摸动作的名字，如 ACTION_DOWN
	 */
	public static String getTouchAction(int action) {
		return MotionEvent.actionToString(action);
	}
}
