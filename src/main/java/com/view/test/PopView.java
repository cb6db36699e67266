/*
 * Inflates the map_pop layout into itself and logs every touch event it receives, consuming all of
 * them at the dispatch stage.
 */
package com.view.test;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.dravevel.android.imagemap.R;

public class PopView extends LinearLayout{

	private Context mContext;
	
	public PopView(Context context) {
		super(context);
		// Inflating with this as root attaches the layout's views as children of this view.
		LayoutInflater.from(context).inflate(R.layout.map_pop, this);
		mContext=context;
	}

	
	//事件分发阶段会被调用
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Log.e( "eventTest", "Childs1 | dispatchTouchEvent --> "+ TouchEventUtil.getTouchAction( ev.getAction() ) );
		// Returning true without calling super consumes each event here, so the framework dispatch
		// that would call onInterceptTouchEvent, onTouchEvent and the children never runs.
		return true;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		
		Log.i( "eventTest", "Childs1 | onInterceptTouchEvent --> "+ TouchEventUtil.getTouchAction( ev.getAction() ) );
		return false;
	}

	/**
	 * 有事件时，自动响应
	 * 
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		Log.d( "eventTest", "Childs1 | onTouchEvent --> "+ TouchEventUtil.getTouchAction( ev.getAction() ) );
		
		
		return true;
	}
	
}
