/*
 * Shows a title-less dialog containing an image taken from the given SignInfo, plus a close image
 * that notifies a listener. The close image does not dismiss the dialog; closing is left to the
 * AdvCloseListener, so without a listener the dialog stays open after that tap. The image is
 * fetched by the Universal Image Loader singleton using the placeholder options from
 * ImageLoaderHelper.
 */
package com.syvevel.im.tryant.customview.popup;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvevel.im.R;
import com.syvevel.im.tryant.model.home.SignInfo;
import com.syvevel.im.tryant.util.ImageLoaderHelper;

import com.log.Logger;

public class SignAdvDialog extends Dialog {

    private static final String tag = SignAdvDialog.class.getSimpleName();

    // views
    private ImageView closeAdvImg;
    private ImageView advImg;

    public void setListener(AdvCloseListener listener) {
        this.listener = listener;
    }

    public SignAdvDialog(Context context, SignInfo info) {
        this(context, 0, info);
    }

    public SignAdvDialog(Context context, int defStyleAttr, SignInfo info) {
        super(context, android.R.style.Theme_Dialog);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        try {
            View mRootView = View.inflate(context, R.layout.dialog_main_signadv, null);
            setContentView(mRootView);

            advImg = (ImageView) mRootView.findViewById(R.id.adv_img);
            // The image address is read from info.date. A null info throws here and is caught
            // below, which leaves the close image unwired.
            ImageLoader.getInstance().displayImage(info.date, advImg, ImageLoaderHelper.buildPlaceholderOptions());

            // set up listeners
            advImg.setClickable(true);
            // Made clickable with an empty handler, so taps on the image are consumed and do
            // nothing.
            advImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            closeAdvImg = (ImageView) mRootView.findViewById(R.id.close_adv_img);
            closeAdvImg.setClickable(true);
            closeAdvImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only notifies the listener; whether and when the dialog closes is up to the
                    // listener.
                    if (null != listener) {
                        listener.onClose();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(tag, e.toString());
        }
    }


    /**
     * callbacks
     */
    private AdvCloseListener listener;


    /**
     * interfaces
     */
    public interface AdvCloseListener {
        void onClose();
    }
}
