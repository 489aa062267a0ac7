package com.syvevel.customView;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * A loading spinner shown while a list loads.
 */
public class CustomLoadingDialog extends Dialog {

    public CustomLoadingDialog(Context context) {
        super(context);
        setCancelable(false);
        setContentView(new ProgressBar(context));
    }
}
