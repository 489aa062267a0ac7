/*
 * Payment-password step of the cash-out flow: onCreate reads the withdrawal extras, which are only
 * logged here, styles the password field and raises the soft keyboard. When the field reports
 * finished text, encryptPwd hashes the password and CheckPayPwdPresenter checks it. A passed check
 * or a 501 failure routes by the index extras to SetUserAlpayAc or AddBankCardInfoAc, and the
 * screen closes when one of them is chosen. A 400 failure toasts the server message, and a 500
 * failure opens SetPayPwdActivity.
 */
package com.syvevel.im.Presenter.Im.redpacket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.syvevel.customView.PayPwdEditText;
import com.syvevel.im.Presenter.Im.view.CheckPayPwdView;
import com.syvevel.im.Presenter.Im.CheckPayPwdPresenter;
import com.syvevel.im.Presenter.Im.AlipayGetCashPresenter;
import com.syvevel.im.Presenter.Im.GetAlipayCashPresenter;
import com.syvevel.im.R;
import com.syvevel.im.SetUserAlpayAc;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.module.wallet.bindaccount.AddBankCardInfoAc;
import com.json.JsonHelper;
import com.log.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 输入体现密码
 */
public class CashAlpayEditPwd extends Activity implements CheckPayPwdView {
	private PayPwdEditText pwdInput;
	private GetAlipayCashPresenter cashOutRequest;
	private AlipayGetCashPresenter payPwdRequest;
	private ImageView backButton;
	private String logTag = "CashAlpayEditPwd";
	private String totalMoney;
	private String alipayAccount;
	private String realName;
	private String selectedIndex, alipayIndex, bankIndex, bankNo, bankName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cash_editpwd);
		backButton = (ImageView) findViewById(R.id.cash_editpwd_back);
		pwdInput = (PayPwdEditText) findViewById(R.id.cash_edit_pwd);
		totalMoney = getIntent().getStringExtra("totalmoney");
		alipayAccount = getIntent().getStringExtra("alipay");
		realName = getIntent().getStringExtra("real_name");
		selectedIndex = getIntent().getStringExtra("index");
		alipayIndex = getIntent().getStringExtra("index_alipay");
		bankIndex = getIntent().getStringExtra("index_bank");
		bankNo = getIntent().getStringExtra("bank_no");
		bankName = getIntent().getStringExtra("bank_name");
		
		Logger.print(logTag, "totalmoney=" + totalMoney);
		Logger.print(logTag, "alipay=" + alipayAccount);
		Logger.print(logTag, "real_name=" + realName);
		Logger.print(logTag, "index=" + selectedIndex);
		Logger.print(logTag, "index_alipay=" + alipayIndex);
		Logger.print(logTag, "index_bank=" + bankIndex);
		Logger.print(logTag, "bank_no=" + bankNo);
		Logger.print(logTag, "bank_name=" + bankName);
		// 设置密码的样式
		pwdInput.setStyle(R.drawable.edit_num_bg, 6, 0.33f, R.color.color999999,
				R.color.color999999, 20);
		// 输入法显示
		InputMethodManager imm = (InputMethodManager) pwdInput.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(pwdInput, 0);
		// 输入完成后检查支付密码是否正确
		pwdInput.setOnTextFinishListener(new PayPwdEditText.OnTextFinishListener() {
			@Override
			public void onTextFinish(String text) {

				try {
					// Only the hex digest goes to the server, never the typed text, and a new
					// presenter is built for each finished entry.
					CheckPayPwdPresenter payPwdRequest = new CheckPayPwdPresenter(CashAlpayEditPwd.this, 
							YjbApplication.getInstance().getSpUtil().getUserIdentifier(), encryptPwd(text), YjbApplication.getInstance().getSpUtil().getUserId(), 
							"Android", "api/money.php");
					payPwdRequest.checkPayPwd();

				} catch (Exception e) {
					Logger.print(logTag, e.toString());
				}
			}
		});
		// 点击返回按钮
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	public void onPayPwdChecked(String message) {
		try {
				// Routing: index "1" does nothing; otherwise index_alipay "2" opens
				// SetUserAlpayAc, and failing that, index_bank "4" opens AddBankCardInfoAc unless
				// index is "3". Example: index "2", index_alipay "0" and index_bank "4" open
				// AddBankCardInfoAc; combinations that match neither branch leave this screen
				// open.
				if (!"1".equals(selectedIndex)) {
					if ("2".equals(alipayIndex)) {
						startActivity(new Intent(this, SetUserAlpayAc.class));
						finish();
					}else{
						if (!"3".equals(selectedIndex)) {
							if ("4".equals(bankIndex)) {
								Intent intent = new Intent(CashAlpayEditPwd.this, AddBankCardInfoAc.class);
								startActivity(intent);
								finish();
							}
						}
					}
				}

		} catch (Exception e) {
			Logger.print(logTag, e.toString());
		}
	}

	@Override
	public void onFailure(String result) {
		try {
			// Each code check is separate and reads the JSON again; the 501 branch repeats the
			// success routing, so a 501 reply moves on just as a passed check does.
			if (JsonHelper.getString2(result, "code").equals("400")) {
				Toast.makeText(CashAlpayEditPwd.this, JsonHelper.getString2(result, "message"), 0).show();
			}
			// 500 opens SetPayPwdActivity without finishing, so this screen stays underneath it.
			if (JsonHelper.getString2(result, "code").equals("500")) {
				startActivity(new Intent(CashAlpayEditPwd.this,
						SetPayPwdActivity.class));
			}
			if (JsonHelper.getString2(result, "code").equals("501")) {
				if (!"1".equals(selectedIndex)) {
					if ("2".equals(alipayIndex)) {
						startActivity(new Intent(CashAlpayEditPwd.this, SetUserAlpayAc.class));
						finish();
					}else{
						if (!"3".equals(selectedIndex)) {
							if ("4".equals(bankIndex)) {
								startActivity(new Intent(CashAlpayEditPwd.this, AddBankCardInfoAc.class));
								finish();
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.print(logTag, e.toString());
		}
	}

	// 将以字符串表示的密码加密成md5形式。
	private String encryptPwd(String text)
			throws UnsupportedEncodingException, NoSuchAlgorithmException {

		// Steps: URL-encode the text, run MD5 over its bytes, then print the 16-byte digest as 32
		// lowercase hex characters. The encoded string contains only ASCII, so getBytes() gives
		// the same bytes under Android's UTF-8 default charset.
		StringBuffer originString = new StringBuffer();
		originString.append(text);
		StringBuffer sb = new StringBuffer();
		MessageDigest md = MessageDigest.getInstance("MD5");
		md.reset();
		md.update(urlEncode(originString.toString()).getBytes());
		byte[] byteData = md.digest();
		sb.setLength(0);
		for (byte b : byteData) {
			// b & 0xff turns the signed byte into 0–255, so a byte of -1 prints as "ff" and 10
			// prints as "0a".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	public static String urlEncode(String str)
			throws UnsupportedEncodingException {
		// URLEncoder leaves "*" as it is and turns a space into "+", and the "*" is then rewritten
		// to "%2A". Example: "a b*" becomes "a+b%2A".
		return URLEncoder.encode(str, "utf-8").replace("*", "%2A");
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
