/*
 * Acts as a menu screen: setupView inflates the layout and initViews wires four views to this
 * activity's onClick, which maps each view ID to one target activity. Inflation must come first
 * because the lookups in initViews depend on it. setupData is empty, so nothing is fetched or
 * filled in here.
 */
package com.syvevel.im.module.finance.ui.activity.debit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.module.finance.ui.activity.base.BaseActivity;

public class MyDebitActivity extends BaseActivity implements View.OnClickListener{

    private TextView debitBalance;

    private LinearLayout borrowInLayout;

    private LinearLayout borrowOutLayout;

    private TextView borrowingMoneyText;
    private TextView lendingMoneyText;

    @Override
    protected void setupView(Bundle savedInstanceState) {
        setContentView(R.layout.layout_debit_my_debit);

        initViews();
    }

    private void initViews() {
        debitBalance = (TextView) findViewById(R.id.debit_balance);

        borrowInLayout = (LinearLayout) findViewById(R.id.borrow_in_layout);

        borrowOutLayout = (LinearLayout) findViewById(R.id.borrow_out_layout);

        borrowingMoneyText = (TextView) findViewById(R.id.borrowing_money);
        lendingMoneyText = (TextView) findViewById(R.id.lending_money);

        // Both layouts and both text labels get the same listener, so the switch in onClick, not
        // separate listeners, decides where each tap goes.
        borrowInLayout.setOnClickListener(this);
        borrowOutLayout.setOnClickListener(this);
        borrowingMoneyText.setOnClickListener(this);
        lendingMoneyText.setOnClickListener(this);
    }

    @Override
    protected void setupData() {

    }

    @Override
    public void onClick(View view) {
        // Each case starts a new activity with an explicit Intent and no extras; IDs not listed
        // fall through without action.
        switch (view.getId()) {
            case R.id.borrow_in_layout:
                Intent borrowIn = new Intent(this, BorrowInActivity.class);
                startActivity(borrowIn);

                break;

            case R.id.borrow_out_layout:
                Intent borrowOut = new Intent(this, BorrowOutActivity.class);
                startActivity(borrowOut);

                break;

            case R.id.borrowing_money:
                Intent borrowingMoney = new Intent(this, BorrowingMoneyActivity.class);
                startActivity(borrowingMoney);

                break;

            case R.id.lending_money:
                Intent lendingMoney = new Intent(this, LendingMoneyActivity.class);
                startActivity(lendingMoney);
                break;
        }
    }
}
