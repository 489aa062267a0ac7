package com.syvevel.customView.materialdesign.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A round floating button (the video screen's shutter); its screen handles its touches.
 */
public class ButtonFloat extends RelativeLayout {

    public ButtonFloat(Context context) {
        this(context, null);
    }

    public ButtonFloat(Context context, AttributeSet attrs) {
        super(context, attrs);
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        circle.getPaint().setColor(Color.RED);
        setBackgroundDrawable(circle);
        setClickable(true);
    }
}
