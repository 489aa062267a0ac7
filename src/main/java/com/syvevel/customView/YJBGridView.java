/*
 * A GridView that measures all of its rows when its height is wrap_content, rather than a single
 * row, so it takes its full content height.
 */
package com.syvevel.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class YJBGridView extends GridView {
	public YJBGridView(Context context) {
		super(context);
	}
	public YJBGridView(Context context, AttributeSet attrs) {
		     super(context, attrs);
		    }
		  public YJBGridView(Context context, AttributeSet attrs, int defStyle) {
		     super(context, attrs, defStyle);
		    }
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {        
		        int expandSpec = heightMeasureSpec;
		        if (getLayoutParams().height == LayoutParams.WRAP_CONTENT) {            
		        	// Measure specs keep the mode in the top two bits, so the largest size that
		        	// fits is Integer.MAX_VALUE >> 1; AT_MOST with it lets the grid grow to its
		        	// content.
		        	expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 1,MeasureSpec.AT_MOST);        
		        	}        
		        super.onMeasure(widthMeasureSpec, expandSpec);    
		        }

}
