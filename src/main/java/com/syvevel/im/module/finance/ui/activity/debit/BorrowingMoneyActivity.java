/*
 * Screen for loans in progress: setupView inflates its layout, then initTitle wires back to
 * finish, sets the title text and hides more_info; setupData is empty.
 */
package com.syvevel.im.module.finance.ui.activity.debit;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.module.finance.ui.activity.base.BaseActivity;

/**
 *  进行中的借款界面
 *
 */

public class BorrowingMoneyActivity extends BaseActivity {

    private View titleLayout;

    @Override
    protected void setupView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_borrowing_money);
        initTitle();
    }


    @Override
    protected void setupData() {
    }

    /**
     * 初始化Title栏
     */
    private void initTitle() {
        // The GONE on more_info below also frees its space in the layout, so the title bar keeps
        // only back and title.
        titleLayout = findViewById(R.id.title_layout);

        ((ImageView) titleLayout.findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView) titleLayout.findViewById(R.id.title)).setText("进行中的借款");

        ((TextView) titleLayout.findViewById(R.id.more_info)).setVisibility(View.GONE);
    }

}
