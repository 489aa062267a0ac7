/*
 * Displays the lending-info layout as is; setupView inflates it and setupData leaves it unchanged.
 */
package com.syvevel.im.module.finance.ui.activity.debit;

import android.os.Bundle;

import com.syvevel.im.R;
import com.syvevel.im.module.finance.ui.activity.base.BaseActivity;

public class LendingInfoActivity extends BaseActivity {
    @Override
    protected void setupView(Bundle savedInstanceState) {
        setContentView(R.layout.layout_debit_lending_info);
    }

    @Override
    protected void setupData() {

    }
}
