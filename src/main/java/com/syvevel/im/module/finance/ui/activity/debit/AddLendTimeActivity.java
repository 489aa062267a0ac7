/*
 * Term screen opened from AddLendActivity: setupView inflates its layout and, through initBack,
 * makes the back button finish the activity. initTitle wires the back button inside title_layout,
 * sets the title text and hides more_info.
 */
package com.syvevel.im.module.finance.ui.activity.debit;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.module.finance.ui.activity.base.BaseActivity;

/**
 * 放款发布期界面
 */

public class AddLendTimeActivity extends BaseActivity {

    private View titleLayout;
    private ImageView backButton;

    @Override
    protected void setupView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_lend_time);
        initBack();
    }

    @Override
    protected void setupData() {

    }

    private void initBack() {
        // This lookup spans the whole content view rather than just title_layout, so it gets the
        // first view with id back in the tree.
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * 初始化Title栏
     */
    private void initTitle() {
        titleLayout = findViewById(R.id.title_layout);

        ((ImageView) titleLayout.findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView) titleLayout.findViewById(R.id.title)).setText("放款发布期");

        ((TextView) titleLayout.findViewById(R.id.more_info)).setVisibility(View.GONE);
    }
}
