/*
 * Recharge screen: onCreate shows a non-cancelable loading dialog and requests the user's data,
 * and onUserDataLoaded later stores the balance and fills the summary line. While the user types,
 * the text watcher rounds the amount into money and rewrites the summary as balance plus amount,
 * which needs balance to be loaded first. The recharge button sends the typed amount through
 * ChargeMoneyPresenter. A success callback opens the returned URL in WebviewAlpayActivity and
 * closes this screen, and an error callback toasts the server message. Each of the four callbacks
 * sets the presenter it belongs to back to null.
 */
package com.syvevel.im.Presenter.Im.redpacket;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import com.syvevel.im.Presenter.Im.ChargeMoneyPresenter;
import com.syvevel.im.Presenter.Im.view.ChargeMoneyView;
import com.syvevel.im.Presenter.GetUserDataPresenter;
import com.syvevel.im.Presenter.view.GetUserDataCallback;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.LoadingDialog2;
import com.json.JsonHelper;
import com.log.Logger;

/**
 * 账户充值界面
 */
public class AccountRechrgeActivity extends Activity implements ChargeMoneyView,
		GetUserDataCallback {
	/**
	 * Built anew on each accepted recharge tap and set back to null in onChargeSuccess or
	 * onChargeError.
	 */
	protected ChargeMoneyPresenter rechargeRequest;
	private GetUserDataPresenter userDataRequest;
	private EditText moneyInput;
	private ImageView backButton;
	private Button rechargeButton;
	private TextView balanceInfo;
	private TextView accountView;
	private String logTag = "AccountRechrgeActivity";
	/**
	 * Balance text taken from data.money of the user-data response; it stays null until
	 * onUserDataLoaded runs, and the after-text watcher skips the summary while it is null.
	 */
	private String balance;
	/**
	 * Typed amount rounded to two decimals, e.g. "12.5" gives "12.50"; onUserDataLoaded reuses it
	 * when an amount was typed before the data arrived.
	 */
	private String money;
	private String totalBalance;
	private LoadingDialog2 loadingDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_recharge);
		backButton = (ImageView) findViewById(R.id.account_recharge_back);
		accountView = (TextView) findViewById(R.id.edit_account_recharge);
		moneyInput = (EditText) findViewById(R.id.edit_account_recharge_money);
		rechargeButton = (Button) findViewById(R.id.btn_account_recharge);
		balanceInfo = (TextView) findViewById(R.id.info);
		accountView.setText(YjbApplication.getInstance().getSpUtil().getUserId());
		try {
			// The dialog can't be cancelled and is dismissed only in onUserDataLoaded or
			// onUserDataFailed, so the screen stays covered until the user-data request answers.
			loadingDialog = new LoadingDialog2(AccountRechrgeActivity.this);
			loadingDialog.setMessage("数据加载中,请稍后...");
			loadingDialog.setCancelable(false);
			loadingDialog.show();

			userDataRequest = new GetUserDataPresenter(this,
					YjbApplication.getInstance().getSpUtil().getUserId(), YjbApplication.getInstance().getSpUtil().getUserIdentifier(),
					"", YjbApplication.getInstance().getSpUtil().getUserId().trim(), "Android",
					"api/user.php");
			userDataRequest.loadUserData();
			moneyInput.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
					if (!TextUtils.isEmpty(moneyInput.getText().toString().trim())) {
						// A lone "." is skipped because Float.valueOf throws on it, while "5."
						// still parses to 5.0.
						if (!".".equals(moneyInput.getText().toString())) {
							
							float mon = Float.valueOf(moneyInput.getText().toString().trim());
							money = String.format("%.2f", mon);
							Logger.print(logTag, "money="+money);
							Logger.print(logTag, "arg0="+arg0);
						}
					}else{
						// With the field cleared the summary shows the old balance twice, and the
						// double literal 0.00 is appended as "0.0".
						balanceInfo.setText("当前账户余额"
								+ balance + "元，充值金额为" + 0.00 + "元，实际账户余额为" + balance
								+ "元");
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				}
				
				@Override
				public void afterTextChanged(Editable editable) {
					Logger.print(logTag, "Editable="+editable.toString());
					if (!TextUtils.isEmpty(editable.toString())) {
						// Runs only once balance is known. Example: balance "10.00" and input "5"
						// give money "5.00", totalBalance "15.00" and the line
						// 当前账户余额10.00元，充值金额为5.00元，实际账户余额为15.00元.
						if (!".".equals(moneyInput.getText().toString()) && balance != null) {
							
							StringBuffer html = new StringBuffer();
							float mon = Float.valueOf(editable.toString());
							// Locale.US keeps "." as the decimal mark, so Float.valueOf(money) on
							// the next lines can parse it back.
							money = String.format(Locale.US, "%.2f", mon);
							
							float tmp = Float.valueOf(balance) + Float.valueOf(money);
							totalBalance = String.format("%.2f", tmp);
							Logger.print(logTag, "money="+money);
							Logger.print(logTag, "arg0="+editable);
							html.append("当前账户余额" + balance + "元，充值金额为" + money
									+ "元，实际账户余额为" + totalBalance + "元");
							balanceInfo.setText(html.toString());
						}
					}else{
						balanceInfo.setText("当前账户余额"
								+ balance + "元，充值金额为" + 0.00 + "元，实际账户余额为" + balance
								+ "元");
					}
				}
			});
			rechargeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (TextUtils.isEmpty(moneyInput.getText().toString()
							.trim())) {
						Toast.makeText(AccountRechrgeActivity.this, "充值金额不能为空!",
								Toast.LENGTH_SHORT).show();
					} else {
						// A lone "." is silently ignored; otherwise the trimmed text as typed, not
						// the rounded money, is sent.
						if (!".".equals(moneyInput.getText().toString())) {
							
							rechargeRequest = new ChargeMoneyPresenter(
									AccountRechrgeActivity.this, YjbApplication.getInstance().getSpUtil().getUserId(), moneyInput.getText()
											.toString().trim(), "5", YjbApplication.getInstance().getSpUtil().getUserId(),
									"Android", "api/money.php");
							rechargeRequest.charge();
						}
					}
				}
			});
			backButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
		} catch (Exception e) {
			Logger.print(logTag, e.toString());
		}
	}
	/**
	 * 打开充值支付页面
	 */
	@Override
	public void onChargeSuccess(String URL) {

		// The payment URL goes to WebviewAlpayActivity under the "url" extra, and this screen
		// finishes so that returning from payment skips it.
		try {
			Logger.print(logTag, "URL======" + URL);
			Intent intent = new Intent(AccountRechrgeActivity.this,
					WebviewAlpayActivity.class);
			intent.putExtra("url", URL);
			startActivity(intent);
			if (rechargeRequest != null) {
				rechargeRequest = null;
			}
			finish();
		} catch (Exception e) {
			if (rechargeRequest != null) {
				rechargeRequest = null;
			}
			Logger.print(logTag, e.toString());
		}
	}

	@Override
	public void onChargeError(String result) {
		try {
			Toast.makeText(AccountRechrgeActivity.this,
					JsonHelper.getString2(result, "message"), Toast.LENGTH_SHORT)
					.show();
			if (rechargeRequest != null) {
				rechargeRequest = null;
			}
		} catch (Exception e) {
			Logger.print(logTag, e.toString());
			if (rechargeRequest != null) {
				rechargeRequest = null;
			}
		}
	}

	@Override
	public void onUserDataLoaded(String message) {
		try {
			// Dismissed first so the dialog goes away even when the parsing below throws; the
			// catch dismisses it too.
			loadingDialog.dismiss();
			Logger.print(logTag, "showGetUserDataSuccess message="
					+ JsonHelper.getString2(message, "message"));
			String result = JsonHelper.getString2(message, "data");
			balance = JsonHelper.getString2(result, "money");
			// When an amount was typed before the balance arrived, the total is computed here from
			// the money the watcher already stored.
			if (!TextUtils.isEmpty(moneyInput.getText().toString().trim())) {
				if (".".equals(moneyInput.getText().toString())) {
					return;
				}
				float tmp = Float.valueOf(balance) + Float.valueOf(money);
				totalBalance = String.format("%.2f", tmp);
				StringBuffer html = new StringBuffer();
				html.append("当前账户余额"
						+ balance 
						+ "元，充值金额为"
						+ (TextUtils.isEmpty(money) ? "0.00" : money)
						+ "元，实际账户余额为" + totalBalance + "元");
				balanceInfo.setText(html.toString());
			}else{
				balanceInfo.setText("当前账户余额"
						+ balance + "元，充值金额为" + 0.00 + "元，实际账户余额为" + balance
						+ "元");
			}
			if (userDataRequest != null) {
				userDataRequest = null;
			}
		} catch (Exception e) {
			loadingDialog.dismiss();
			if (userDataRequest != null) {
				userDataRequest = null;
			}
			Logger.print(logTag, e.toString());
		}
	}

	@Override
	public void onUserDataFailed(String message) {
		try {
			loadingDialog.dismiss();
			Toast.makeText(AccountRechrgeActivity.this,
					JsonHelper.getString2(message, "message"),
					Toast.LENGTH_SHORT).show();
			if (userDataRequest != null) {
				userDataRequest = null;
			}
		} catch (Exception e) {
			loadingDialog.dismiss();
			if (userDataRequest != null) {
				userDataRequest = null;
			}
			Logger.print(logTag, e.toString());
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
}
