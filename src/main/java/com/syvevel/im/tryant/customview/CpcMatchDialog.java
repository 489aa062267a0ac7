/*
 * Shows a dialog with no title bar and a transparent window background, with content inflated from
 * a fixed layout whose close image dismisses it. The one-argument constructor delegates to the
 * two-argument one, where all setup happens. Any exception while inflating or wiring the view is
 * printed and logged, not thrown, so the caller still gets a dialog object.
 */
package com.syvevel.im.tryant.customview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.log.Logger;
import com.syvevel.im.R;

public class CpcMatchDialog extends Dialog {
	private static final String TAG = "tryant_" + CpcMatchDialog.class.getSimpleName();
	/** 关闭 */
	private ImageView closeImage;

	public CpcMatchDialog(Context context) {
		this(context, android.R.style.Theme_Dialog);
	}

	public CpcMatchDialog(Context context, int theme) {
		super(context, android.R.style.Theme_Dialog);
		// requestWindowFeature has to run before setContentView, because Android throws once
		// content has been added to the window.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
        try{
            View view = View.inflate(context, R.layout.dialog_cpc_matchdef,
                    null);
            setContentView(view);
            closeImage = (ImageView) view.findViewById(R.id.close_img);
            closeImage.setClickable(true);
            closeImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    dismiss();
                }
            });

        }catch (Exception e){
            e.printStackTrace();
            Logger.error(TAG, e.toString());
        }
	}

}
