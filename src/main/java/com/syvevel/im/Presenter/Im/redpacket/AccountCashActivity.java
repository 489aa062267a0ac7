/*
 * Inflates the account_cash layout and binds its back image, two buttons, balance text and the
 * account and amount input fields to fields; onCreate only looks the views up and attaches no
 * handlers and no data.
 */
package com.syvevel.im.Presenter.Im.redpacket;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvevel.im.R;

public class AccountCashActivity extends Activity {
	private ImageView backButton;
	private Button myButton;
	private TextView balanceText;	//余额
	private EditText cashAccountEdit, moneyEdit; 	//提现账号， 金额
	private Button cashButton;

	private String logTag = "AccountCashActivity";
	
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.account_cash);
		
		// Each findViewById result is cast to its widget type, so a layout id bound to a different
		// widget class would throw ClassCastException here.
		backButton = (ImageView) findViewById(R.id.account_cash_back);
		myButton = (Button) findViewById(R.id.account_cash_my);
		balanceText = (TextView) findViewById(R.id.account_cash_balance);
		cashAccountEdit = (EditText) findViewById(R.id.edit_account_cash);
		moneyEdit = (EditText) findViewById(R.id.edit_account_cash_money);
		cashButton = (Button) findViewById(R.id.btn_account_cash);
	}
	
	
}
