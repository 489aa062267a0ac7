/*
 * Screen whose setupView only inflates the add-borrow layout; setupData is empty.
 */
package com.syvevel.im.module.finance.ui.activity.debit;

import android.os.Bundle;

import com.syvevel.im.R;
import com.syvevel.im.module.finance.ui.activity.base.BaseActivity;

/**
 * 添加借款
 *
 */
public class AddBorrowMoneyActivity extends BaseActivity {

    @Override
    protected void setupView(Bundle savedInstanceState) {
        setContentView(R.layout.layout_debit_add_borrow_money);
    }

    @Override
    protected void setupData() {

    }
}
