/*
 * Shows a title-less help dialog with a transparent background, built from a fixed layout whose
 * close image dismisses it. Both constructors end in the two-argument one, which applies the
 * platform dialog theme. Failures while inflating or wiring the view are printed and logged rather
 * than thrown, so the dialog is still constructed.
 */
package com.syvevel.im.tryant.customview.help;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.syvevel.im.R;

import com.log.Logger;

public class MatchWayHelpDialog extends Dialog {
    private static final String tag = "tryant_" + MatchWayHelpDialog.class.getSimpleName();

    // views
    private ImageView closeImg;

    public MatchWayHelpDialog(Context context) {
        this(context, android.R.style.Theme_Dialog);
    }

    public MatchWayHelpDialog(Context context, int defStyleAttr) {
        super(context, android.R.style.Theme_Dialog);

        // The title feature has to be requested before setContentView below, because Android
        // rejects window feature requests once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        try {
            View mRootView = View.inflate(context, R.layout.dialog_match_way_help, null);
            setContentView(mRootView);

            closeImg = (ImageView) mRootView.findViewById(R.id.close_img);

            closeImg.setClickable(true);
            closeImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(tag, e.toString());
        }
    }

}
