/*
 * Shows and hides an existing bubble layout at a pixel position inside an AbsoluteLayout parent,
 * writing the marker's name into its button.
 */
package com.dravevel.android.imagemap;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * 气泡：在悬浮布局(AbsoluteLayout)的 (x, y) 处显示标点的名字
 */
public class PopWindow {
	/**
	 * The bubble view is supplied by the caller. This class only changes its text, layout params
	 * and visibility.
	 */
	private LinearLayout bubble;

	public PopWindow(Activity activity, FrameLayout container, LinearLayout bubble) {
		this.bubble = bubble;
	}

	public void showPopWindow(float x, float y, String name, int num) {
		((Button) bubble.findViewById(R.id.tv_map_pop_text)).setText(name);
		// The coordinates are truncated toward zero, so (30.7, 40.2) places the bubble at (30,
		// 40). The params only take effect inside an AbsoluteLayout parent.
		bubble.setLayoutParams(new AbsoluteLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, (int) x, (int) y));
		bubble.setVisibility(View.VISIBLE);
	}

	public void hidePopWindow() {
		// INVISIBLE keeps the bubble's place in the layout. The next show only moves it.
		bubble.setVisibility(View.INVISIBLE);
	}

	public boolean isShown() {
		// Checks only the bubble's own visibility flag, not whether its parents are visible.
		return bubble.getVisibility() == View.VISIBLE;
	}
}
