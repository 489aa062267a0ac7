/*
 * Screen that only inflates the borrow-interest layout in setupView; setupData is empty.
 */
package com.syvevel.im.module.finance.ui.activity.debit;

import android.os.Bundle;

import com.syvevel.im.R;
import com.syvevel.im.module.finance.ui.activity.base.BaseActivity;

/**
 * 借款利息界面
 *
 */

public class BorrowInInterestActivity extends BaseActivity {

    @Override
    protected void setupView(Bundle savedInstanceState) {
        setContentView(R.layout.layout_debit_borrow_in_interest);
    }

    @Override
    protected void setupData() {
    }


}
