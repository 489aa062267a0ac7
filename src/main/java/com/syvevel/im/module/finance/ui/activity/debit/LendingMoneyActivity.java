/*
 * Shows the in-progress lending layout and sets up its title bar: back closes the activity, the
 * title gets a fixed string and the extra info view is hidden.
 */
package com.syvevel.im.module.finance.ui.activity.debit;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.module.finance.ui.activity.base.BaseActivity;

public class LendingMoneyActivity extends BaseActivity {

    private View titleLayout;

    @Override
    protected void setupView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_lending_money);
        // Called after setContentView, because title_layout can only be found once the layout is
        // inflated.
        initTitleBar();
    }

    @Override
    protected void setupData() {

    }

    private void initTitleBar() {
        // Child views are found through the title bar, so its back, title and more_info IDs
        // resolve inside that bar.
        titleLayout = findViewById(R.id.title_layout);

        ImageView backView = (ImageView) titleLayout.findViewById(R.id.back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView titleView = (TextView) titleLayout.findViewById(R.id.title);
        titleView.setText("进行中的放款");

        TextView moreInfoView = (TextView) titleLayout.findViewById(R.id.more_info);
        moreInfoView.setVisibility(View.GONE);
    }

}
