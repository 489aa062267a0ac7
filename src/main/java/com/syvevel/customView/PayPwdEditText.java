package com.syvevel.customView;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A pay password box: a row of cells, one per digit, that show a dot for each digit typed into a
 * hidden number field. When the last cell is filled the listener gets the whole password.
 */
public class PayPwdEditText extends RelativeLayout {

    /**
     * Told the password once all its digits are typed. Screens implement it under one of three
     * names; each name hands on to the next, so whichever one a screen overrides is called.
     */
    public interface OnTextFinishListener {
        default void onTextFinish(String text) {
            onFinish(text);
        }

        default void onFinish(String str) {
            onPasswordFinish(str);
        }

        default void onPasswordFinish(String str) {
        }
    }

    private EditText editText;
    private LinearLayout cellRow;
    private TextView[] cells = new TextView[0];
    private OnTextFinishListener listener;

    public PayPwdEditText(Context context) {
        this(context, null);
    }

    public PayPwdEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PayPwdEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        editText.setCursorVisible(false);
        editText.setTextColor(0x00000000);
        editText.setBackgroundDrawable(null);
        editText.setLongClickable(false);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        cellRow = new LinearLayout(context);
        cellRow.setOrientation(LinearLayout.HORIZONTAL);
        addView(cellRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        cellRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.requestFocus();
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showDigits(s.length());
                if (cells.length > 0 && s.length() == cells.length && listener != null) {
                    listener.onTextFinish(s.toString());
                }
            }
        });
    }

    /**
     * Lays out pwdLength cells on the background drawable, split by lines splitLineWidth dp wide,
     * with dots of pwdColor at pwdSize sp.
     */
    public void initStyle(int bgDrawable, int pwdLength, float splitLineWidth, int splitLineColor, int pwdColor,
                          int pwdSize) {
        Context context = getContext();
        cellRow.removeAllViews();
        cellRow.setBackgroundResource(bgDrawable);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(pwdLength)});
        int lineWidth = Math.max(1, Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, splitLineWidth,
                getResources().getDisplayMetrics())));
        int lineColor = getResources().getColor(splitLineColor);
        cells = new TextView[pwdLength];
        for (int i = 0; i < pwdLength; i++) {
            if (i > 0) {
                View line = new View(context);
                line.setBackgroundDrawable(new ColorDrawable(lineColor));
                cellRow.addView(line, new LinearLayout.LayoutParams(lineWidth, LinearLayout.LayoutParams.MATCH_PARENT));
            }
            TextView cell = new TextView(context);
            cell.setGravity(Gravity.CENTER);
            cell.setTextColor(getResources().getColor(pwdColor));
            cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, pwdSize);
            cells[i] = cell;
            cellRow.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        showDigits(editText.length());
    }

    /** As above; the digits are typed on the app's own number keyboard instead of the system one. */
    public void initStyle(int bgDrawable, int pwdLength, float splitLineWidth, int splitLineColor, int pwdColor,
                          int pwdSize, KeyboardHelper keyboardHelper) {
        initStyle(bgDrawable, pwdLength, splitLineWidth, splitLineColor, pwdColor, pwdSize);
        if (keyboardHelper != null) {
            keyboardHelper.setEditText(editText);
        }
    }

    public void setStyle(int bgDrawable, int pwdLength, float splitLineWidth, int splitLineColor, int pwdColor,
                         int pwdSize) {
        initStyle(bgDrawable, pwdLength, splitLineWidth, splitLineColor, pwdColor, pwdSize);
    }

    private void showDigits(int typed) {
        for (int i = 0; i < cells.length; i++) {
            cells[i].setText(i < typed ? "●" : "");
        }
    }

    public void setOnTextFinishListener(OnTextFinishListener listener) {
        this.listener = listener;
    }

    public void clearText() {
        editText.setText("");
    }

    public void clear() {
        clearText();
    }
}
