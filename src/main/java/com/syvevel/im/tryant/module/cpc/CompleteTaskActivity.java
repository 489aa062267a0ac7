/*
 * Shows a portrait, title-less reward screen for a finished task. The message passed in the
 * launching intent goes into one text view. When the message contains "金豆", the text from that
 * word to the end is enlarged and the text after it is recoloured. A back button closes the
 * screen.
 */
package com.syvevel.im.tryant.module.cpc;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.utils.DensityUtil;

public class CompleteTaskActivity extends Activity implements View.OnClickListener {

    /**
     * Key of the intent extra that holds the reward message; a missing value becomes the empty
     * string, which skips all styling.
     */
    public static final String EXTRA_GOLD_MSG = "gold_msg";

    private ImageView backButton;
    private TextView rewardGoldText;
    private TextView goWalletDetailText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_common_complete_task);

        // The extras bundle is dereferenced directly, so the activity has to be started with
        // extras attached.
        String goldMsg = getIntent().getExtras().getString(EXTRA_GOLD_MSG, "");
        // Must run before the text is set, because it assigns rewardGoldText.
        bindViews();

        if (goldMsg.contains("金豆")) {
            // lastIndexOf finds the last "金" and the last "豆", so with repeated words only the
            // final pair is styled; e.g. "获得5金豆!" gives startPos 3, endPos 4, length 6.
            int startPos = goldMsg.lastIndexOf("金"); //"金豆"这个词起始索引
            int endPos = goldMsg.lastIndexOf("豆");  //"金豆"这个词结束索引
            int length = goldMsg.length();  //字符串长度

            SpannableString msp = new SpannableString(goldMsg);
            // Colour runs from just after the last "豆" to the end: in the example only "!" (5..6);
            // when "豆" is the final character the span is empty (6..6).
            msp.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), endPos + 1, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Size is 17dp converted to pixels and covers the word itself plus the trailing text,
            // 3..6 in the example.
            msp.setSpan(new AbsoluteSizeSpan(DensityUtil.dpToPx(this, 17.0F)), startPos, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            rewardGoldText.setText(msp);
        } else {
            rewardGoldText.setText(goldMsg);
        }
    }

    private void bindViews() {
        backButton = (ImageView) findViewById(R.id.back_common);
        rewardGoldText = (TextView) findViewById(R.id.reward_gold_tv);
        goWalletDetailText = (TextView) findViewById(R.id.go_wallet_detail_tv);

        backButton.setClickable(true);
        backButton.setOnClickListener(this);

        goWalletDetailText.setClickable(true);
        goWalletDetailText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_common:
                finish();
                break;
            default:
                break;
        }
    }
}
