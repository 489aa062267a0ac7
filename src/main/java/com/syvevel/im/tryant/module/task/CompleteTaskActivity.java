/*
 * Shows a task result message passed in the "gold_msg" extra and styles its tail when the text
 * contains "金豆". onCreate fixes the screen to portrait, asks for a translucent status bar on API
 * 19 and later, inflates the layout, and only then calls initViews, so the views exist before the
 * text is set. The back image closes the screen through onClick.
 */
package com.syvevel.im.tryant.module.task;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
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

/**
 * 任务结果提示
 */

public class CompleteTaskActivity extends Activity implements View.OnClickListener {

    // view
    private ImageView backBtn;
    private TextView rewardGoldTv;
    private TextView taskTipTv;

    // params
    public static final String EXTRA_GOLD_MSG = "gold_msg";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_task_complete_tip);

        // 获取奖励金币
        String rewardGold = getIntent().getExtras().getString(EXTRA_GOLD_MSG, "");

        initViews();
        // lastIndexOf picks the final "金" and "豆". For "获得10金豆奖励" (length 8), indexJin is 4 and
        // indexDou is 5: the color span covers 6 to 8 ("奖励") and the size span covers 4 to 8
        // ("金豆奖励").
        if (rewardGold.contains("金豆")) {
            int indexJin = rewardGold.lastIndexOf("金");
            int indexDou = rewardGold.lastIndexOf("豆");
            int contentLenth = rewardGold.length();
            SpannableString msp = new SpannableString(rewardGold);

            msp.setSpan(new ForegroundColorSpan( Color.parseColor("#333333")), indexDou + 1, contentLenth,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            // DensityUtil.dip2px turns 17 dp into pixels for this device, because the one-argument
            // AbsoluteSizeSpan constructor takes pixels.
            msp.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(CompleteTaskActivity.this, 17.0F)), indexJin, contentLenth,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            rewardGoldTv.setText(msp);
        } else {
            rewardGoldTv.setText(rewardGold);
        }
    }

    /**
     * 初始化控件
     */
    private void initViews(){

        backBtn = (ImageView) findViewById(R.id.back_common);
        rewardGoldTv = (TextView) findViewById(R.id.reward_gold_tv);
        taskTipTv = (TextView) findViewById(R.id.task_tip_tv);

        backBtn.setClickable(true);
        backBtn.setOnClickListener(this);
        taskTipTv.setClickable(true);
        taskTipTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_common:
                CompleteTaskActivity.this.finish();
                break;
        }
    }
}
