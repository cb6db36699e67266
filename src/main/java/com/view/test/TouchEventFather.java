/*
 * FrameLayout subclass that adds no behaviour. It supplies the constructors needed for creation
 * from code and inflation from XML.
 */
package com.view.test;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The map screens' container (fl_map in map_picture).
 */
public class TouchEventFather extends FrameLayout {

	public TouchEventFather(Context context) {
		super(context);
	}

	public TouchEventFather(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
