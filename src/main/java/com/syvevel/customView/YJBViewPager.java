/*
 * A ViewPager that catches IllegalArgumentException from the base touch interception. It prints
 * the trace and returns false, so the touch passes to the pages instead of crashing.
 */
package com.syvevel.customView;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class YJBViewPager extends ViewPager {
	
	public YJBViewPager(Context context) {
		super(context);
	}

	public YJBViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent arg0) {
		boolean intercepted = false;
		try{
		intercepted = super.onInterceptTouchEvent(arg0);
		}catch(IllegalArgumentException ex){
			ex.printStackTrace();
		}
		return intercepted;
	}
}
