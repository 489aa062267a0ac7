package com.syvevel.im.tryant.customview.popup;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvevel.im.R;

import com.log.Logger;

/**
 * Shows the gold just claimed for a new-hand task; the close image dismisses it.
 */
public class GuideRewardDialog extends Dialog {

    private static final String tag = "tryant_" + GuideRewardDialog.class.getSimpleName();

    private TextView goldTv;

    public GuideRewardDialog(Context context) {
        super(context, android.R.style.Theme_Dialog);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        try {
            View mRootView = View.inflate(context, R.layout.dialog_guide_reward, null);
            setContentView(mRootView);

            goldTv = (TextView) mRootView.findViewById(R.id.gold_num_tv);
            ImageView closeImg = (ImageView) mRootView.findViewById(R.id.close_img);
            closeImg.setClickable(true);
            closeImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } catch (Exception e) {
            Logger.log(tag, e.toString());
        }
    }

    public void setGoldNum(String gold) {
        goldTv.setText("+" + gold + "金豆");
    }
}
