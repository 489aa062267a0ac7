/*
 * A TextView that paints a small dot over its text on every draw, using a paint prepared once in
 * each constructor.
 */
package com.syvevel.im.tryant.customview.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.syvevel.im.utils.DensityUtil;

/**
 * Description：带圆点角标的TextView
 */

@SuppressLint("AppCompatCustomView")
public class TipTextView extends TextView {
	private Context context;
	private Paint paint;

	public TipTextView(Context context) {
		super(context);
		this.context = context;
		initPaint();
	}

	public TipTextView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initPaint();
	}

	public TipTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initPaint();
	}

	private void initPaint() {
		paint = new Paint();
		paint.setColor(Color.parseColor("#ffff783c"));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The text size goes from pixels to dip and back. For a 15 dip text size, textSize / 2 is
		// 7 by integer division, so the dot sits at x = dip2px(7) and y = dip2px(13) with a radius
		// of 4 pixels. It is drawn after super.onDraw, so it lies on top of the text.
		int textSize = DensityUtil.px2dip(context, getTextSize());
		canvas.drawCircle(DensityUtil.dip2px(context, textSize / 2), DensityUtil.dip2px(context, textSize / 2 + 6), 4, paint);
	}
}
