/*
 * ViewPager that absorbs an IllegalArgumentException thrown while the base class decides whether
 * to intercept a touch, and treats that event as not intercepted.
 */
package com.syvevel.im.module.yjq.customview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet atrs) {
		super(context, atrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// When the exception occurs, false is returned, so the event continues to the child views
		// instead of being taken by the pager.
		boolean result = false;
		try{
			result = super.onInterceptTouchEvent(event);
		} catch (IllegalArgumentException e) {
		}
		return result;
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
	}
}
