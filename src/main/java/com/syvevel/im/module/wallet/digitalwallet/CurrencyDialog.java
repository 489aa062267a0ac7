/*
 * Bottom-sheet dialog that lets the user pick one of two currencies, CNY or USD. The caller sets a
 * listener and, if needed, the index to highlight before the dialog is shown. onCreate inflates
 * the layout, colors the current choice and wires the taps. Tapping a currency recolors both
 * labels, passes its code string to the listener if one is set, and dismisses the dialog. Cancel
 * only dismisses.
 */
package com.syvevel.im.module.wallet.digitalwallet;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.syvevel.im.R;

public class CurrencyDialog extends Dialog {
    private Context context;
    private TextView cancelText;
    private TextView usdText;//美元
    private TextView cnyText;//人民币

    /**
     * Index 0 highlights CNY and 1 highlights USD. Any other value leaves both labels with the
     * colors from the layout.
     */
    private int selectedIndex = 0;//默认选择的是人民币

    public interface CurrencyListener {
        void onCurrencySelected(String currency);
    }

    private CurrencyListener currencyListener;

    public CurrencyDialog(@NonNull Context context) {
        super(context, R.style.PayBoardDialogStyle);
        this.context = context;
    }

    public void setCurrencyListener(CurrencyListener listener) {
        this.currencyListener = listener;
    }

    /**
     * The index is read only in onCreate through updateSelection, so it must be set before the
     * dialog is first shown to change the highlight.
     */
    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.local_coin_dialog_window);

        initViews();
        updateSelection();
        setClickListeners();

        // A transparent background, zero decor padding, full width and bottom gravity make the
        // layout span the screen width and sit on the bottom edge.
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    private void initViews() {
        cancelText = (TextView) findViewById(R.id.tv_cancel);
        cnyText = (TextView) findViewById(R.id.tv_cny);
        usdText = (TextView) findViewById(R.id.tv_usd);
    }

    /**
     * The selected label gets #007AFF and the other gets #8E8E93. The click handlers below reuse
     * the same pair of colors.
     */
    private void updateSelection() {
        switch (selectedIndex) {
            case 0:
                cnyText.setTextColor(Color.parseColor("#007AFF"));
                usdText.setTextColor(Color.parseColor("#8E8E93"));
                break;
            case 1:
                cnyText.setTextColor(Color.parseColor("#8E8E93"));
                usdText.setTextColor(Color.parseColor("#007AFF"));
                break;
        }
    }

    private void setClickListeners() {
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        cnyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cnyText.setTextColor(Color.parseColor("#007AFF"));
                usdText.setTextColor(Color.parseColor("#8E8E93"));
                // The listener is optional. With none set, a tap only recolors the labels and
                // closes the dialog.
                if (currencyListener != null) {
                    currencyListener.onCurrencySelected("CNY");
                }
                dismiss();
            }
        });

        usdText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cnyText.setTextColor(Color.parseColor("#8E8E93"));
                usdText.setTextColor(Color.parseColor("#007AFF"));
                if (currencyListener != null) {
                    currencyListener.onCurrencySelected("USD");
                }
                dismiss();
            }
        });
    }
}
