/*
 * Confirmation screen shown after a report is submitted. Leaving by the back image or the back key
 * sets RESULT_OK, which tells ReportTakerActivity to close as well.
 */
package com.syvevel.im.tryant.module.task;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.syvevel.im.R;

/**
 * 举报提交成功
 */

public class SubmitReportTakerSuccessActivity extends AppCompatActivity {
    private ImageView backImg;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_task_report_taker_success);
        initViews();
    }

    private void initViews() {
        backImg = (ImageView) findViewById(R.id.back_img);

        backImg.setClickable(true);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RESULT_OK has to be set before finish so that ReportTakerActivity receives it in
                // onActivityResult and finishes itself.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // the result must be set before super finishes the activity
        setResult(RESULT_OK);
        super.onBackPressed();
        finish();
    }
}
