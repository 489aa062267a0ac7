/*
 * Collects a claim amount and reason, keeps the submit button enabled only while both fields hold
 * text, and on submit opens ClaimToFriendAc with both values as intent extras. The back image
 * simply finishes the screen.
 */
package com.syvevel.im.module.wallet.claim;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;

public class ClaimAc extends Activity implements View.OnClickListener{
	private String tag = ClaimAc.class.getSimpleName();
	private ImageView backButton;
	private EditText numberInput;
	private EditText reasonInput;
	private Button submitButton;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws; the app language
		// is also applied before the layout is inflated.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		YjbApplication.getInstance().changeAppLanguage();
		setContentView(R.layout.claim_ac);
		backButton = (ImageView) findViewById(R.id.claim_back);
		numberInput = (EditText) findViewById(R.id.claim_num);
		reasonInput = (EditText) findViewById(R.id.claim_reason);
		submitButton = (Button) findViewById(R.id.claim_sub);
		// One watcher serves both fields because it rereads both fields on every change instead of
		// using the edited text passed in.
		InputWatcher textWatcher = new InputWatcher();
		numberInput.addTextChangedListener(textWatcher);
		reasonInput.addTextChangedListener(textWatcher);
		backButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.claim_back:
				finish();
				break;
			case R.id.claim_sub:
				// Both fields are checked again even though the watcher disables the button; if
				// either is empty, the tap does nothing.
				if(!TextUtils.isEmpty(numberInput.getText().toString())
						&& !TextUtils.isEmpty(reasonInput.getText().toString())) {
					Intent intent = new Intent(this, ClaimToFriendAc.class);
					// These extra keys must match the keys ClaimToFriendAc reads in its onCreate.
					intent.putExtra("claim_num", numberInput.getText().toString());
					intent.putExtra("claim_reason", reasonInput.getText().toString());
					startActivity(intent);
				}
				break;

		}
	}

	class InputWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// For example, amount "5" with an empty reason gives false, so the grey background is
			// set and the button is disabled.
			boolean clickable = numberInput.getText().length() > 0 & reasonInput.getText().length() > 0;
			if (clickable) {
				submitButton.setBackgroundResource(R.drawable.onclick_blue);
				submitButton.setEnabled(true);
			} else {
				submitButton.setBackgroundResource(R.drawable.shape_onclick_grey);
				submitButton.setEnabled(false);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}
}
