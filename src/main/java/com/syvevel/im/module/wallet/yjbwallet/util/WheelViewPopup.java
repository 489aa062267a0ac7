package com.syvevel.im.module.wallet.yjbwallet.util;

import android.content.Context;
import android.util.AttributeSet;

import com.syvevel.im.module.energytransfer.util.WheelView;

/**
 * The year and month wheels of the YJB detail date picker: the same wheel as WheelView.
 */
public class WheelViewPopup extends WheelView {
    public WheelViewPopup(Context context) {
        super(context);
    }

    public WheelViewPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
