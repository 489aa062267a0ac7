/*
 * Alipay withdrawal form: onCreate fills the user name, total money, Alipay account and real name
 * from the stored user id and intent extras. It also starts a user-data request, whose reply only
 * fills balance or is logged. Submitting runs validateInput and, when it passes, sends the trimmed
 * amount, account and real name through GetAlipayCashPresenter. The reply lands in
 * showWithdrawSuccess, which toasts the server message and closes the screen, or in
 * showWithdrawError, which toasts the message or a fixed fallback.
 */
package com.syvevel.im.Presenter.Im.redpacket;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvevel.im.Presenter.Im.GetAlipayCashPresenter;
import com.syvevel.im.Presenter.Im.view.CashAccountView;
import com.syvevel.im.Presenter.GetUserDataPresenter;
import com.syvevel.im.Presenter.view.GetUserDataCallback;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.json.JsonHelper;
import com.log.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝提现界面
 */
public class CashAccountAcAlipayCashOut2 extends Activity implements
		CashAccountView, GetUserDataCallback {
	private TextView accountView;
	private TextView nameView;
	private TextView totalMoneyView;
	private TextView feeView;
	private TextView needView;
	private TextView realNameView;
	private EditText amountInput;
	private Button submitButton;
    private ImageView backButton;
    /**
     * Filled from data.money by onUserDataLoaded.
     */
    private String balance;
	private String logTag = "CashAccountAcAlipayCo2";
	private static final int REQUEST_CODE = 1;
	private boolean initialized = false;
	private boolean pending = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cash_account1);
		try {
			backButton = (ImageView) findViewById(R.id.cash_account1_back);
			nameView = (TextView) findViewById(R.id.cash_account1_alpay_name);
			accountView = (TextView) findViewById(R.id.cash_account1_alpay_account);
			submitButton = (Button) findViewById(R.id.cash_account1_sub);
			totalMoneyView = (TextView) findViewById(R.id.cash_account1_money);
			amountInput = (EditText) findViewById(R.id.cash_account1_editmon);
			feeView = (TextView) findViewById(R.id.cash_procedure1_free);
			needView = (TextView) findViewById(R.id.cash_procedure1_need);
			realNameView = (TextView) findViewById(R.id.cash_account1_real_name);

			// The reply comes back through onUserDataLoaded or onUserDataFailed, and neither of
			// them changes any view.
			GetUserDataPresenter update = new GetUserDataPresenter(this,
					YjbApplication.getInstance().getSpUtil().getUserId(), YjbApplication.getInstance().getSpUtil().getUserIdentifier(),
					"", YjbApplication.getInstance().getSpUtil().getUserId().trim(), "Android",
					"api/user.php");
			update.loadUserData();
			nameView.setText(YjbApplication.getInstance().getSpUtil().getUserId());
			// The extras "totalmoney", "alipay" and "real_name" use the same keys that
			// CashAlpayEditPwd reads.
			totalMoneyView.setText(getIntent().getStringExtra("totalmoney"));
			accountView.setText(getIntent().getStringExtra("alipay"));
			realNameView.setText(getIntent().getStringExtra("real_name"));
			backButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			submitButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (validateInput()) {
						// A new presenter is built for each tap from the current field values; the
						// amount is sent as typed after trimming, with no numeric check before
						// sending.
						GetAlipayCashPresenter cashOutRequest = new GetAlipayCashPresenter(
								CashAccountAcAlipayCashOut2.this, YjbApplication.getInstance().getSpUtil().getUserId(), amountInput
										.getText().toString().trim(), "5", "",
										accountView.getText()
												.toString().trim(),
										realNameView.getText()
												.toString().trim(), YjbApplication.getInstance().getSpUtil().getUserId(),
								"Android", "api/money.php");
						cashOutRequest.getAlipayCash();
					}
				}
			});
		} catch (Exception e) {
			Logger.print(logTag, e.toString());
		}
	}

	@Override
	public void showWithdrawSuccess(String message) {
		try {
			// The literal 0 is the value of Toast.LENGTH_SHORT.
			Toast.makeText(CashAccountAcAlipayCashOut2.this,
					JsonHelper.getString2(message, "message"), 0).show();
			finish();
		} catch (Exception e) {
			Logger.print(logTag, e.toString());
		}
	}

	@Override
	public void showWithdrawError(String message) {
		try {
			String errorMessage = JsonHelper.getString2(message, "message");
			// An empty message field falls back to the fixed failure text.
			Toast.makeText(CashAccountAcAlipayCashOut2.this,
					TextUtils.isEmpty(errorMessage) ? "提现失败,重试或联系客服" : errorMessage, Toast.LENGTH_SHORT)
					.show();
		} catch (Exception e) {
			Logger.print(logTag, e.toString());
		}
	}

	// 验证输入是否正确
	private boolean validateInput() {
		try {
			// Fields are checked in the order name, Alipay account, real name, amount; the first
			// empty one shows its toast and stops the check, and any exception also yields false.
			// The name field holds the user id, so that check passes whenever the id is non-empty.
			if (TextUtils.isEmpty(nameView.getText().toString().trim())) {
				Toast.makeText(CashAccountAcAlipayCashOut2.this, "用户名不能为空",
						Toast.LENGTH_SHORT).show();
				return false;
			} else if (TextUtils.isEmpty(accountView.getText().toString()
					.trim())) {
				Toast.makeText(CashAccountAcAlipayCashOut2.this, "支付宝账号不能为空",
						Toast.LENGTH_SHORT).show();
				return false;
			} else if (TextUtils.isEmpty(realNameView.getText().toString()
					.trim())) {
				Toast.makeText(CashAccountAcAlipayCashOut2.this, "真实姓名不能为空",
						Toast.LENGTH_SHORT).show();
				return false;
			} else if (TextUtils.isEmpty(amountInput.getText().toString()
					.trim())) {
				Toast.makeText(CashAccountAcAlipayCashOut2.this, "提现金额不能为空",
						Toast.LENGTH_SHORT).show();
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			Logger.print(logTag, e.toString());
			return false;
		}

	}

	/**
	 * 点击返回按钮
	 */
	public void doBack(View view) {
		try {
			finish();
		} catch (Exception e) {
			Logger.print(logTag, e.toString());
		}
	}

	/**
	 * Accepts or rejects an edit by testing dest, the text as it stood before the edit, against
	 * the pattern. A mismatch returns "" so the new characters are dropped, and a match returns
	 * null so they are kept unchanged.
	 */
	public class DecimalInputFilter implements InputFilter {
		Pattern mPattern;

		public DecimalInputFilter(int b, int a) {
			// b-1 caps the integer digits and a-1 the fraction digits, and the empty alternative
			// after "||" and an optional lone dot also match. Example: (5, 3) yields
			// [0-9]{0,4}+((\.[0-9]{0,2})?)||(\.)?, so dest "1234.56" matches but "12345" does not.
			mPattern = Pattern.compile("[0-9]{0," + (b - 1)
					+ "}+((\\.[0-9]{0," + (a - 1) + "})?)||(\\.)?");
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			Matcher matcher = mPattern.matcher(dest);
			if (!matcher.matches()) {
				return "";
			}
			return null;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		try {
			finish();
		} catch (Exception e) {
			Logger.print(logTag, e.toString());
		}
	}

	@Override
	public void onUserDataLoaded(String message) {
		try {
			Logger.print(logTag, "showGetUserDataSuccess message="
					+ JsonHelper.getString2(message, "message"));
			String result = JsonHelper.getString2(message, "data");
			balance = JsonHelper.getString2(result, "money");
		} catch (Exception e) {
			Logger.print(logTag, e.toString());
		}
	}

	@Override
	public void onUserDataFailed(String message) {
		try {
			// Failure is only logged: no toast is shown and balance stays unchanged.
			Logger.print(logTag,
					"message=" + JsonHelper.getString2(message, "message"));
		} catch (Exception e) {
			Logger.print(logTag, e.toString());
		}
	}

}
