/*
 * Confirms a completed withdrawal: it sets RESULT_OK as soon as it is created, hides the toolbar
 * title and up arrow, and closes when the close image is tapped.
 */
package com.syvevel.im.tryant.module.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.syvevel.im.R;

public class WithdrawSuccessActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private ImageView closeImg;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_success);
        // Setting the result in onCreate means every way of leaving, the back key or the close
        // image, returns RESULT_OK to a caller that started this screen for a result.
        setResult(RESULT_OK);
        initToolbar();
        initCloseButton();
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    private void initCloseButton() {
        closeImg = findViewById(R.id.close_img);
        closeImg.setClickable(true);
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
