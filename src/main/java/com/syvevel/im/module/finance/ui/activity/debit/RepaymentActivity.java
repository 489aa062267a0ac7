/*
 * Shows the repayment layout and configures its title bar: the back icon finishes the activity,
 * the title is set to a fixed string and the more_info view is hidden.
 */
package com.syvevel.im.module.finance.ui.activity.debit;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.module.finance.ui.activity.base.BaseActivity;

public class RepaymentActivity extends BaseActivity {

    private View titleLayout;

    @Override
    protected void setupView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_repayment);
        // Must follow setContentView, since title_layout only exists once the layout is inflated.
        initTitleBar();
    }

    @Override
    protected void setupData() {

    }

    private void initTitleBar() {
        titleLayout = findViewById(R.id.title_layout);

        ImageView backView = (ImageView) titleLayout.findViewById(R.id.back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView titleView = (TextView) titleLayout.findViewById(R.id.title);
        titleView.setText("还款");

        TextView moreInfoView = (TextView) titleLayout.findViewById(R.id.more_info);
        // GONE rather than INVISIBLE, so the hidden view takes no room in the title bar.
        moreInfoView.setVisibility(View.GONE);
    }

}
