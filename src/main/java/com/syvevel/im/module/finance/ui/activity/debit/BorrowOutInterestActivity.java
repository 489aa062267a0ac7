/*
 * Lent-interest screen: setupView inflates its layout, then initTitle makes the title bar's back
 * button finish the activity and sets the title text; setupData is empty.
 */
package com.syvevel.im.module.finance.ui.activity.debit;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.module.finance.ui.activity.base.BaseActivity;

/**
 * 借出利息界面
 *
 */

public class BorrowOutInterestActivity extends BaseActivity {

    private View titleLayout;

    @Override
    protected void setupView(Bundle savedInstanceState) {
        setContentView(R.layout.layout_debit_borrow_out_interest);
        initTitle();
    }

    @Override
    protected void setupData() {
    }

    /**
     * 初始化Title栏
     */
    private void initTitle() {
        // back and title are looked up inside title_layout, so the included bar must hold an
        // ImageView back and a TextView title or the casts throw.
        titleLayout = findViewById(R.id.title_layout);

        ((ImageView) titleLayout.findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView) titleLayout.findViewById(R.id.title)).setText("借出利息");
    }
}
