/*
 * Shows a top-up screen where the user picks one of four preset amounts or types a custom amount,
 * then confirms with a payment password and sends a recharge request. Selection state lives in the
 * amount field and is driven by three paths: clicks on the preset views, a global focus listener,
 * and a text watcher on the custom box. On submit, the reused payment dialog collects a password
 * and hands it to submitRecharge. submitRecharge shows a loading dialog and sends the request. On
 * success it opens the success screen and returns RESULT_OK; on failure it maps the error string
 * or JSON code to a message or a password retry.
 */
package com.syvevel.im.tryant.module.main;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.log.Logger;
import com.qmuiteam.qmui.util.QMUIKeyboardHelper;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.request.RechargeGoldRequest;
import com.json.JsonHelper;
import com.syvevel.im.tryant.customview.popup.PayPasswordDialog;
import com.syvevel.im.tryant.customview.popup.WrongPasswordDialog;
import com.syvevel.im.tryant.customview.LoadingDialog2;
import com.syvevel.im.utils.ToastUtils2;

/**
 * @Title: TopupActivity
 * @Description: 充值
 */

public class TopupActivity extends Activity implements View.OnClickListener {
	private static final String TAG = TopupActivity.class.getSimpleName();

	private LinearLayout parentLayout;
	private ImageView backImg;
	private TextView usernameTv;
	private TextView num2000Tv;
	private TextView num5000Tv;
	private TextView num10000Tv;
	private TextView num20000Tv;
	private EditText numOtherEdt;
	private TextView payTv;
	private Button submitBtn;

	/**
	 * Selected top-up in hundredths of a yuan, so 2000 displays as 20元; -1 means the custom box is
	 * selected and the value is read from numOtherEdt at submit time.
	 */
	private int amount;//充值金额

	private LoadingDialog2 loadingDialog;
	private PayPasswordDialog payDialog;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			//竖屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		//设置为状态栏透明
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		// This comes after requestWindowFeature because Android requires window features to be
		// requested before any content is set.
		setContentView(R.layout.activity_tryant_topup_alipay);

		// Starts at 5000, the same entry that initViews gives focus.
		amount = 5000;

		//绑定视图
		initViews();

		//监听事件
		initListeners();

		//加载dialog
		loadingDialog = new LoadingDialog2(this);

		//支付dialog
		payDialog = new PayPasswordDialog(this, "");
		// One dialog instance is reused for every submit and every wrong-password retry; only its
		// amount text and listener are replaced each time.
		payDialog.hideTitle();
		payDialog.setUnit("元");
	}

	/**
	 * 绑定视图
	 */
	private void initViews() {
		parentLayout = findViewById(R.id.parent_layout);
		backImg = findViewById(R.id.back_wallet);
		usernameTv = findViewById(R.id.username_tv);
		num2000Tv = findViewById(R.id.num_2000_tv);
		num5000Tv = findViewById(R.id.num_5000_tv);
		num10000Tv = findViewById(R.id.num_10000_tv);
		num20000Tv = findViewById(R.id.num_20000_tv);
		numOtherEdt = findViewById(R.id.num_other_edt);
		payTv = findViewById(R.id.pay_tv);
		submitBtn = findViewById(R.id.submit_btn);

		usernameTv.setText(YjbApplication.getInstance().getSpUtil().getUserName());

		num5000Tv.requestFocus();

		backImg.setClickable(true);
		backImg.setOnClickListener(this);
		num2000Tv.setClickable(true);
		num2000Tv.setOnClickListener(this);
		num5000Tv.setClickable(true);
		num5000Tv.setOnClickListener(this);
		num10000Tv.setClickable(true);
		num10000Tv.setOnClickListener(this);
		num20000Tv.setClickable(true);
		num20000Tv.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// With a preset selected, amount is used directly; with the custom box selected
			// (amount -1), the typed text is parsed instead, and an empty box only shows a toast.
			case R.id.submit_btn://立即充值

				//先判断选择的充值
				if (amount != -1) {
					//调用支付密码dialog
					float f = (float) amount / 100;
					// Converts hundredths to yuan for display: 5000 / 100 gives 50.0, shown as
					// "50.0".
					payDialog.setAmount(String.valueOf(f));
					// The listener reads the amount field when the password arrives, not when the
					// button was pressed, and sends it in hundredths, e.g. "5000".
					payDialog.setListener(new PayPasswordDialog.PasswordInputListener() {
						@Override
						public void onPasswordInput(String password) {
							//网络请求
							submitRecharge(String.valueOf(amount), password);
						}
					});
					// Clearing these flags lets the dialog window take input focus, and the
					// soft-input mode keeps the keyboard open for password entry.
					payDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
					payDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					payDialog.show();
				} else {
					//先判断输入框是否为空
					if (numOtherEdt.getText().toString().isEmpty()) {
						ToastUtils2.showToast(this, "请输入正确的充值数量！");
					} else {
						//弹出支付密码dialog
						final int customAmount = Integer.parseInt(numOtherEdt.getText().toString());
						float f = (float) customAmount / 100;
						payDialog.setAmount(String.valueOf(f));
						payDialog.setListener(new PayPasswordDialog.PasswordInputListener() {
							@Override
							public void onPasswordInput(String password) {
								//网络请求
								submitRecharge(String.valueOf(customAmount), password);
							}
						});
						payDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
						payDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
						payDialog.show();
					}
				}

				break;
			case R.id.back_wallet://返回
				finish();

				break;
			case R.id.num_2000_tv://2000
				// Hides any keyboard the custom box opened before switching to a preset.
				QMUIKeyboardHelper.hideKeyboard(v);
				selectAmount(2000);
				num2000Tv.requestFocus();

				break;
			case R.id.num_5000_tv://5000
				QMUIKeyboardHelper.hideKeyboard(v);
				selectAmount(5000);
				num5000Tv.requestFocus();

				break;
			case R.id.num_10000_tv://10000
				QMUIKeyboardHelper.hideKeyboard(v);
				selectAmount(10000);
				num10000Tv.requestFocus();

				break;
			case R.id.num_20000_tv://20000
				QMUIKeyboardHelper.hideKeyboard(v);
				selectAmount(20000);
				num20000Tv.requestFocus();

				break;
			case R.id.num_other_edt://其他数量输入框
				selectAmount(0);

				break;
		}
	}

	/**
	 * 设置选中的金额
	 */
	private void selectAmount(int amount_) {
		//恢复成默认状态
		num2000Tv.setBackgroundResource(R.drawable.gold_num_bg);
		// Every option is reset to the unselected look first, so after the switch below at most
		// one option is highlighted.
		num2000Tv.setTextColor(Color.parseColor("#333333"));
		num5000Tv.setBackgroundResource(R.drawable.gold_num_bg);
		num5000Tv.setTextColor(Color.parseColor("#333333"));
		num10000Tv.setBackgroundResource(R.drawable.gold_num_bg);
		num10000Tv.setTextColor(Color.parseColor("#333333"));
		num20000Tv.setBackgroundResource(R.drawable.gold_num_bg);
		num20000Tv.setTextColor(Color.parseColor("#333333"));
		numOtherEdt.setBackgroundResource(R.drawable.other_gold_bg);

		//设置选中状态
		switch (amount_) {
			case 2000:
				num2000Tv.setBackgroundResource(R.drawable.gold_num_sel);
				num2000Tv.setTextColor(Color.parseColor("#ff783c"));
				payTv.setText("20元");
				amount = 2000;
				break;
			case 5000:
				num5000Tv.setBackgroundResource(R.drawable.gold_num_sel);
				num5000Tv.setTextColor(Color.parseColor("#ff783c"));
				payTv.setText("50元");
				amount = 5000;
				break;
			case 10000:
				num10000Tv.setBackgroundResource(R.drawable.gold_num_sel);
				num10000Tv.setTextColor(Color.parseColor("#ff783c"));
				payTv.setText("100元");
				amount = 10000;
				break;
			case 20000:
				num20000Tv.setBackgroundResource(R.drawable.gold_num_sel);
				num20000Tv.setTextColor(Color.parseColor("#ff783c"));
				payTv.setText("200元");
				amount = 20000;
				break;
			// Any value other than the four presets, 0 at the call sites, highlights the custom
			// box and sets amount to -1; payTv is left to the text watcher and the focus listener.
			default:
				numOtherEdt.setBackgroundResource(R.drawable.other_gold_sel);
				amount = -1;
				break;
		}
	}

	/**
	 * 初始化监听事件
	 */
	private void initListeners() {
		// Mirrors the typed custom value into payTv, but only while the custom box is selected.
		numOtherEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (amount == -1) {
					if (!s.toString().isEmpty()) {
						// Hundredths to yuan: "250" gives 2.5, so payTv shows "2.5元".
						float f = Integer.parseInt(s.toString()) / 100.0F;
						payTv.setText(f + "元");
					} else {
						payTv.setText("0元");
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Focus decides the selection: when the custom box gains focus it becomes the selection,
		// and when any other view gains focus the custom text is cleared and a matching preset is
		// selected.
		parentLayout.getViewTreeObserver().addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {
			@Override
			public void onGlobalFocusChanged(View oldFocus, View newFocus) {
				if (numOtherEdt == newFocus) {
					numOtherEdt.setHint("");
					if (numOtherEdt.getText().toString().isEmpty()) {
						payTv.setText("0元");
					}
					selectAmount(0);
				} else {
					numOtherEdt.setHint("其他数额");
					// Clearing the text fires onTextChanged while amount may still be -1, briefly
					// writing "0元"; the selectAmount call below then overwrites payTv with the
					// preset label.
					numOtherEdt.setText("");

					if (num10000Tv == newFocus) {
						selectAmount(10000);
					} else if (num5000Tv == newFocus) {
						selectAmount(5000);
					} else if (num2000Tv == newFocus) {
						selectAmount(2000);
					} else if (num20000Tv == newFocus) {
						selectAmount(20000);
					}
				}
			}
		});
	}

	/**
	 * 提交充值请求
	 */
	private void submitRecharge(final String amount_, String password) {
		// Shown here and dismissed in the finally block of both callbacks, so it closes on either
		// outcome.
		loadingDialog.show();

		//设置请求参数
		RechargeGoldRequest rechargeRequest = new RechargeGoldRequest(YjbApplication.getInstance().getSpUtil().getUserName(), amount_,
				password, YjbApplication.getInstance().getSpUtil().getUserName(), "Android", "https://trade.example/api/trade.php");
		rechargeRequest.setSuccessListener(new RechargeGoldRequest.SuccessListener() {
			@Override
			public void onSuccess(String result) {
				try {
					// RESULT_OK is set before finish so the calling activity can see a completed
					// top-up, and the success screen replaces this one.
					setResult(RESULT_OK);
					startActivity(new Intent(TopupActivity.this, TopupSuccessActivity.class));
					finish();
				} catch (Exception e) {
					Logger.error(TAG, e.toString());
				} finally {
					loadingDialog.dismiss();
				}
			}
		});
		rechargeRequest.setErrorListener(new RechargeGoldRequest.ErrorListener() {
			@Override
			public void onError(String result) {
				try {
					// "sendError" and "noNetwork" mark transport failures; any other result is
					// treated as JSON and routed by its code field.
					if (result.equals("sendError")) {
						ToastUtils2.showToast(TopupActivity.this, "网络异常");
					} else if (result.equals("noNetwork")) {
						ToastUtils2.showToast(TopupActivity.this, "网络出错啦");
					} else {
						//密码错误
						if (JsonHelper.getStringField(result, "code").equals("302")) {
							// Code 302 offers a retry that reinstalls a listener for the same
							// amount_ and reopens the shared payment dialog, so a new password
							// resubmits the original amount.
							final WrongPasswordDialog dialog = new WrongPasswordDialog(TopupActivity.this);
							dialog.setListener(new WrongPasswordDialog.RetryListener() {
								@Override
								public void onRetry() {
									payDialog.setListener(new PayPasswordDialog.PasswordInputListener() {
										@Override
										public void onPasswordInput(String password) {
											submitRecharge(amount_, password);
										}
									});
									payDialog.show();
								}
							});
							dialog.setCanceledOnTouchOutside(false);
							dialog.show();
						}
						//缺少必要参数
						if (JsonHelper.getStringField(result, "code").equals("300")) {
							ToastUtils2.showToast(TopupActivity.this, "缺少必要参数");
						}
						//充值失败
						if (JsonHelper.getStringField(result, "code").equals("400")) {
							ToastUtils2.showToast(TopupActivity.this, "充值失败");
						}
						//无效的请求
						if (JsonHelper.getStringField(result, "code").equals("404")) {
							ToastUtils2.showToast(TopupActivity.this, "无效的请求");
						}
						//钱包余额不足
						if (JsonHelper.getStringField(result, "code").equals("405")) {
							ToastUtils2.showToast(TopupActivity.this, "恒远钱包余额不足");
						}
						//服务器故障
						if (JsonHelper.getStringField(result, "code").equals("500")) {
							ToastUtils2.showToast(TopupActivity.this, "服务器故障");
						}
						//非法访问
						if (JsonHelper.getStringField(result, "code").equals("600")) {
							ToastUtils2.showToast(TopupActivity.this, "非法访问");
						}
					}
				} catch (Exception e) {
					// Failures while parsing the result or showing dialogs are only logged, and
					// finally still dismisses the loading dialog.
					Logger.error(TAG, e.toString());
				} finally {
					// A code outside the checked set shows no message; only the loading dialog
					// closes.
					loadingDialog.dismiss();
				}
			}
		});
		// Both listeners must be registered before send so neither outcome is missed.
		rechargeRequest.send();
	}
}
