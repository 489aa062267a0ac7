/*
 * Shows a fixed lending-success layout; setupView only inflates it and setupData does nothing.
 */
package com.syvevel.im.module.finance.ui.activity.debit;

import android.os.Bundle;

import com.syvevel.im.R;
import com.syvevel.im.module.finance.ui.activity.base.BaseActivity;

public class LendSuccessActivity extends BaseActivity {

    @Override
    protected void setupView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_lend_success);
    }

    @Override
    protected void setupData() {

    }
}
