/*
 * Shows the claim recharge layout and keeps references to its back image, relation text, amount
 * input and submit button. No listeners or data are attached in this screen.
 */
package com.syvevel.im.module.wallet.claim;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvevel.im.R;

public class ClaimRechargeAc extends Activity {
	private String tag = ClaimRechargeAc.class.getSimpleName();
	private ImageView backButton;
	private TextView relationText;
	private EditText moneyInput;
	private Button submitButton;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If an id is missing from the claim_recharge layout, its field is left null.
		setContentView(R.layout.claim_recharge);
		backButton = (ImageView) findViewById(R.id.claim_rec_back);
		relationText = (TextView) findViewById(R.id.claim_rec_relas);
		moneyInput = (EditText) findViewById(R.id.claim_rec_money);
		submitButton = (Button) findViewById(R.id.claim_rec_sub);
	}
}
