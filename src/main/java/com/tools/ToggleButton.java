package com.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch. A click flips it and tells the listener the new state; the setters
 * (setToggleOn, toggleOn, turnOn and their Off forms) only set what it shows, so a listener
 * may call them.
 */
public class ToggleButton extends View {

    /** Told of the state a click switched to; implement the one of the two that you use. */
    public interface OnToggleChangedListener {
        default void onToggle(boolean on) {
        }

        default void onToggleChanged(boolean on) {
        }
    }

    private static final int ON_COLOR = Color.parseColor("#4ebb7f");
    private static final int OFF_COLOR = Color.parseColor("#dadbda");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean toggleOn;
    private OnToggleChangedListener listener;

    public ToggleButton(Context context) {
        this(context, null);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    /** Flips the state and tells the listener. */
    public void toggle() {
        setState(!toggleOn);
        if (listener != null) {
            listener.onToggle(toggleOn);
            listener.onToggleChanged(toggleOn);
        }
    }

    public boolean isToggleOn() {
        return toggleOn;
    }

    public void setOnToggleChanged(OnToggleChangedListener listener) {
        this.listener = listener;
    }

    public void setToggleOn() {
        setState(true);
    }

    public void setToggleOff() {
        setState(false);
    }

    public void toggleOn() {
        setState(true);
    }

    public void toggleOff() {
        setState(false);
    }

    public void turnOn() {
        setState(true);
    }

    public void turnOff() {
        setState(false);
    }

    private void setState(boolean on) {
        toggleOn = on;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        float r = h / 2f;
        paint.setColor(toggleOn ? ON_COLOR : OFF_COLOR);
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(toggleOn ? w - r : r, r, r * 0.85f, paint);
    }
}
