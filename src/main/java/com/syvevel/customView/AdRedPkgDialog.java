/*
 * Shows an ad image in a transparent, untitled dialog that the user can close only through its
 * close icon. The constructor builds the whole view, starts loading the image and wires the close
 * click. It logs any exception instead of throwing it, so a failed step leaves the dialog partly
 * set up.
 */
package com.syvevel.customView;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvevel.im.R;
import com.syvevel.im.utils.ImageLoaderUtils;

public class AdRedPkgDialog extends Dialog {

    private static final String TAG = "ShowAdRedPkgImageDialog";
    private ImageView adImageView, closeImageView;


    public AdRedPkgDialog(Context context, String imageUrl) {
        super(context, android.R.style.Theme_Dialog);
        try {

            // The title feature must be requested before setContentView below, or the window
            // rejects it.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);

            this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            final View view = View.inflate(context, R.layout.ad_redpkg_dialog1, null);

            this.setContentView(view);

            this.adImageView = (ImageView) view.findViewById(R.id.richman_sign_adv);
            this.closeImageView = (ImageView) view.findViewById(R.id.richman_sign_del);
            ImageLoader.getInstance().displayImage("http://" + imageUrl, adImageView, ImageLoaderUtils.buildHeadOptions());
            setupListeners();
            // With cancelling off, the back key and touches outside leave the dialog open, so the
            // close icon is the only way out.
            this.setCancelable(false);

        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    @Override
    public void show() {

        super.show();
    }

    private void setupListeners(){

        try{

            this.closeImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try{
                        AdRedPkgDialog.this.dismiss();
                    }catch(Exception ex){
                        Log.e(TAG, ex.toString());
                    }
                }
            });

        }catch(Exception ex){
            Log.e(TAG, ex.toString());

        }

    }


}
