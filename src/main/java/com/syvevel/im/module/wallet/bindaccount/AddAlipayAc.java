/*
 * Shows whether an Alipay account is bound and starts either the add flow or the unbind flow.
 * Account data is loaded in onCreate and again in every onResume. The result picks which of the
 * two panels is visible, and it fills the account text and a masked real name. Adding first
 * fetches the real-name verification status, and only status "3" moves on to the pay-password
 * check. Unbinding asks for confirmation and then goes straight to the pay-password check. The
 * operateType field, set before each request, tells the shared pay-password callbacks which
 * CheckPayPwdAc index to launch.
 */
package com.syvevel.im.module.wallet.bindaccount;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.Presenter.GetAuthInfoPresenter;
import com.syvevel.im.Presenter.Im.CheckPayPwdPresenter;
import com.syvevel.im.Presenter.Im.GetAlipayInfoPresenter;
import com.syvevel.im.Presenter.Im.redpacket.SetPayPwdActivity;
import com.syvevel.im.Presenter.Im.view.AuthInfoView;
import com.syvevel.im.Presenter.Im.view.CheckPayPwdView;
import com.syvevel.im.Presenter.view.GetAuthInfoCallback;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.module.certification.realname.RealnameAc;
import com.syvevel.im.module.wallet.cashvalue.CheckPayPwdAc;
import com.syvevel.im.utils.SharePreferenceUtil;

/**
 * 绑定支付宝账号
 */

public class AddAlipayAc extends Activity implements AuthInfoView, CheckPayPwdView, GetAuthInfoCallback{

	private ImageView backView;
	private TextView accountView,realNameView;
	private Button unbindButton;
	/**
	 * Only one of these is visible after a load: alipayLayout when an account and real name came
	 * back, addAlipayLayout otherwise.
	 */
	private LinearLayout addAlipayLayout,alipayLayout;

	/**
	 * Each presenter is created just before its request, and the matching callback sets the field
	 * back to null when it finishes.
	 */
	private GetAuthInfoPresenter userPresenter;
	private CheckPayPwdPresenter moneyPresenter;
	private GetAlipayInfoPresenter infoPresenter;

	/**
	 * Filled by onAuthInfoLoaded; only status is read afterwards, to choose a branch.
	 */
	private String authRealName;
	private String idNo;
	private String status;
	private String alipayAccount;
	/**
	 * Set only by a successful load with a non-empty account and name. alipayTail stays null until
	 * then, and the unbind dialog reads it.
	 */
	private String realName,maskedRealName,alipayTail;

	private  SharePreferenceUtil spUtil;

	private String TAG = "AddAlipayAc";
	/**
	 * 0 until the user acts, 1 for adding, 2 for unbinding. The pay-password callbacks launch
	 * nothing while it is 0.
	 */
	private int operateType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//竖屏适配
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		//多语言适配
		YjbApplication.getInstance().changeAppLanguage();

		setContentView(R.layout.my_wallet_alipay);

		backView = (ImageView) findViewById(R.id.wallet_alipay_back);
		accountView = (TextView) findViewById(R.id.wallet_alipay_account);
		realNameView = (TextView) findViewById(R.id.wallet_alipay_realname);
		unbindButton = (Button) findViewById(R.id.wallet_alipay_unbind);
		addAlipayLayout = (LinearLayout) findViewById(R.id.lin_add_alipay);
		alipayLayout = (LinearLayout) findViewById(R.id.lin_alipay);



		spUtil =  YjbApplication.getInstance().getSpUtil();
		// The first load; its result arrives in onGetAlipayInfoSuccess or onGetAlipayInfoError.
		infoPresenter = new GetAlipayInfoPresenter(this,spUtil.getUserIdentifier(),spUtil.getUserId(),"Android","api/money.php");
		infoPresenter.getAlipayInfo();

		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		addAlipayLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The add path asks for verification status first; the pay-password check runs
				// only from onAuthInfoLoaded when the status is "3".
				operateType = 1;//添加
				userPresenter = new GetAuthInfoPresenter(AddAlipayAc.this,spUtil.getUserIdentifier(),spUtil.getUserId(),"Android","api/user.php");
				userPresenter.execute();
			}
		});

		unbindButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Builds a confirmation dialog; nothing is unbound until the confirm button passes
				// the pay-password check.
				View contentView = getLayoutInflater().inflate(R.layout.del_bankcard_dialog, null);
				Button cancle = (Button) contentView.findViewById(R.id.del_bankcard_dialog_cancle);
				Button sub = (Button) contentView.findViewById(R.id.del_bankcard_dialog_sub);
				TextView cardText = (TextView) contentView.findViewById(R.id.del_bankcard_dialog_no);

				String init_text = getResources().getString(R.string.alipay_information);

				// The tail comes from the most recent successful load, so it matches the account
				// shown in the panel.
				cardText.setText(getResources().getString(R.string.delete_number) + "（" + alipayTail + "）" + init_text);

				final Dialog dialog = new Dialog(AddAlipayAc.this);
				cancle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});
				sub.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Unbinding skips the verification-status step and sets operateType before
						// the request so the callbacks can route it.
						operateType = 2; //删除
						moneyPresenter = new CheckPayPwdPresenter(AddAlipayAc.this, YjbApplication.getInstance().getSpUtil().getUserIdentifier(), "", YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/money.php");
						moneyPresenter.checkPayPwd();
						dialog.dismiss();
					}
				});

				Window alertDialog = dialog.getWindow();
				WindowManager.LayoutParams layoutParams = alertDialog.getAttributes();
				// A fully transparent window background leaves only the inflated layout visible;
				// every dialog in this class uses the same setup.
				ColorDrawable cd = new ColorDrawable(0x00000000);
				alertDialog.setBackgroundDrawable(cd);
				alertDialog.setGravity(Gravity.CENTER);
				alertDialog.setAttributes(layoutParams);
				dialog.setContentView(contentView);
				dialog.show();
			}
		});
	}

	//获取支付宝信息
	@Override
	public void onGetAlipayInfoSuccess(String object) {
		try {
			Logger.log(TAG, "showGetAlipayInfoSuccess message=" + JsonHelper.getString2(object, "message"));
			// Both fields sit inside the nested "data" object, which is read once for each field.
			alipayAccount = JsonHelper.getString2(JsonHelper.getString2(object, "data"), "alipay");
			realName = JsonHelper.getString2(JsonHelper.getString2(object,"data"),"real_name");
			Logger.log(TAG, "alipay=" + alipayAccount);
			Logger.log(TAG, "real_name=" + realName);
			if(!TextUtils.isEmpty(alipayAccount) && !TextUtils.isEmpty(realName)) {
				// Keeps the last four characters, e.g. "abc12345" gives "2345". An account shorter
				// than four characters throws here, and the catch below leaves the panels as they
				// were.
				alipayTail = alipayAccount.substring(alipayAccount.length() -4,alipayAccount.length());
				String firstChar = "*";
				// The loop runs length minus 5 times, adding stars to the one already present; for
				// names of five characters or fewer it does not run at all.
				for(int i = 0;i<(realName.length() - 4) - 1;i++){
					firstChar += "*";
				}
				String lastChar = realName.substring(realName.length() - 1, realName.length());
				// Worked lengths: a 6-character name gives one loop pass, so the result is "***"
				// plus the last character. A 2-character name gives "**" plus the last character.
				maskedRealName = "*" + firstChar+lastChar;
				alipayLayout.setVisibility(View.VISIBLE);
				addAlipayLayout.setVisibility(View.GONE);
				accountView.setText(alipayAccount);
				realNameView.setText(maskedRealName);
			}else{
				alipayLayout.setVisibility(View.GONE);
				addAlipayLayout.setVisibility(View.VISIBLE);
			}
			// Drops the finished presenter; onResume makes a new one.
			if (infoPresenter != null) {
				infoPresenter = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (infoPresenter != null) {
				infoPresenter = null;
			}
		}
	}

	@Override
	public void onGetAlipayInfoError(String object) {
		try {
			// Only logs the message; the panels keep whatever the previous load set.
			Logger.log(TAG, "showGetAlipayInfoError message=" + JsonHelper.getString2(object, "message"));
			if (infoPresenter != null) {
				infoPresenter = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (infoPresenter != null) {
				infoPresenter = null;
			}
		}
	}

	//获取用户认证信息
	@Override
	public void onAuthInfoLoaded(String object) {

		try {
			Logger.log(TAG, "showGetAuthInfoSuccess message=" + JsonHelper.getString2(object, "message"));
			authRealName = JsonHelper.getString2(JsonHelper.getString2(object, "data"), "real_name");

			idNo = JsonHelper.getString2(JsonHelper.getString2(object, "data"), "id_no");
			status = JsonHelper.getString2(JsonHelper.getString2(object, "data"), "status");
			Logger.log(TAG, "real_name1=" + authRealName);
			Logger.log(TAG, "idfication=" + idNo);
			Logger.log(TAG, "status=" + status);
			//按认证状态弹出提示，状态为3时继续校验支付密码
			if ("1".equals(status)) {
				// Status "1" and status "4" each show a dialog whose button opens RealnameAc;
				// status "2" shows one that only closes.
				View contentView = getLayoutInflater().inflate(R.layout.cash_unin_realname_dialog, null);

				Button cash_unin_realname_dialog = (Button) contentView.findViewById(R.id.cash_unin_realname_dialog);

				// The listener below captures this local dialog so the button can dismiss it after
				// starting RealnameAc.
				Dialog dialog = new Dialog(this);
				Window alertDialog = dialog.getWindow();
				WindowManager.LayoutParams layoutParams = alertDialog.getAttributes();
				ColorDrawable cd = new ColorDrawable(0x00000000);
				alertDialog.setBackgroundDrawable(cd);
				alertDialog.setGravity(Gravity.CENTER);
				alertDialog.setAttributes(layoutParams);
				dialog.setContentView(contentView);
				dialog.show();
				cash_unin_realname_dialog.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						startActivity(new Intent(AddAlipayAc.this, RealnameAc.class));
						dialog.dismiss();
					}
				});
			} else if ("2".equals(status)) {
				View contentView = getLayoutInflater().inflate(R.layout.cash_unin_realname_dialog2, null);

				Button cash_unin_realname_dialog2 = (Button) contentView.findViewById(R.id.cash_unin_realname_dialog2);

				Dialog dialog = new Dialog(this);
				Window alertDialog = dialog.getWindow();
				WindowManager.LayoutParams layoutParams = alertDialog.getAttributes();
				ColorDrawable cd = new ColorDrawable(0x00000000);
				alertDialog.setBackgroundDrawable(cd);
				alertDialog.setGravity(Gravity.CENTER);
				alertDialog.setAttributes(layoutParams);
				dialog.setContentView(contentView);
				dialog.show();
				cash_unin_realname_dialog2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});
			} else {
				// After this branch starts the check, the "4" test below fails and its else clears
				// userPresenter.
				if ("3".equals(status)) {
					//继续校验支付密码
					moneyPresenter = new CheckPayPwdPresenter(this, YjbApplication.getInstance().getSpUtil().getUserIdentifier(), "", YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/money.php");
					moneyPresenter.checkPayPwd();
					Logger.log(TAG, "===============333333333333333");
				}
				if ("4".equals(status)) {
					View contentView = getLayoutInflater().inflate(R.layout.cash_unin_realname_dialog3, null);

					Button cash_unin_realname_dialog3 = (Button) contentView.findViewById(R.id.cash_unin_realname_dialog3);

					Dialog dialog = new Dialog(this);
					Window alertDialog = dialog.getWindow();
					WindowManager.LayoutParams layoutParams = alertDialog.getAttributes();
					ColorDrawable cd = new ColorDrawable(0x00000000);
					alertDialog.setBackgroundDrawable(cd);
					alertDialog.setGravity(Gravity.CENTER);
					alertDialog.setAttributes(layoutParams);
					dialog.setContentView(contentView);
					dialog.show();
					cash_unin_realname_dialog3.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							startActivity(new Intent(AddAlipayAc.this, RealnameAc.class));
							dialog.dismiss();
						}
					});
				} else {
					// Reached for status "3" and for any unrecognised status. For "1", "2" and
					// "4", userPresenter stays set until the next click replaces it or onDestroy
					// clears it.
					if (userPresenter != null) {
						userPresenter = null;
					}
				}
			}
		} catch (Exception e) {
			// Parse failures are dropped without logging, and no dialog is shown.
			if (userPresenter != null) {
				userPresenter = null;
			}
		}
	}

	@Override
	public void onAuthInfoFailed(String object) {
		try {
			Logger.log(TAG, "showGetAuthInfoError message=" + JsonHelper.getString2(object, "message"));
			if (userPresenter != null) {
				userPresenter = null;
			}
		} catch (Exception e) {
			if (userPresenter != null) {
				userPresenter = null;
			}
		}
	}

	//校验支付密码，判断成功或失败
	@Override
	public void onPayPwdChecked(String object) {
		try {
			Logger.log(TAG, "showCheckPayPwdSuccess message="+ JsonHelper.getString2(object, "message"));
			// An add that passes goes to CheckPayPwdAc with index "3", and this screen closes.
			if(operateType == 1){
				Intent intent = new Intent(this, CheckPayPwdAc.class);
				intent.putExtra("index","3");
				startActivity(intent);
				finish();
				Logger.log(TAG,"------------sssss3");
			}
			// An unbind that passes uses index "5", and this screen also closes.
			if(operateType == 2){
				Intent intent = new Intent(this, CheckPayPwdAc.class);
				intent.putExtra("index","5");
				startActivity(intent);
				finish();
				Logger.log(TAG,"------------sssssssss5");
			}
			if (moneyPresenter != null) {
				moneyPresenter = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (moneyPresenter != null) {
				moneyPresenter = null;
			}
		}
	}

	@Override
	public void onFailure(String object) {
		try {
			Logger.log(TAG, "showCheckPayPwdSuccess message="+ JsonHelper.getString2(object, "message"));
			Toast.makeText(this, JsonHelper.getString2(object, "message"), Toast.LENGTH_SHORT).show();
			// Code "500" opens SetPayPwdActivity. Code "501" opens CheckPayPwdAc with the same
			// index as the success path, but this screen stays open. Any other code only shows the
			// toast.
			if (JsonHelper.getString2(object, "code").equals("500")) {
				startActivity(new Intent(this, SetPayPwdActivity.class));
			}
			if(JsonHelper.getString2(object,"code").equals("501")){
				if(operateType == 1){
					Intent intent = new Intent(this, CheckPayPwdAc.class);
					intent.putExtra("index","3");
					startActivity(intent);
					Logger.log(TAG,"------------eeeeee3");
				}
				if(operateType == 2){
					Intent intent = new Intent(this, CheckPayPwdAc.class);
					intent.putExtra("index","5");
					startActivity(intent);
					Logger.log(TAG,"------------eeeeee5");
				}
			}
			if (moneyPresenter != null) {
				moneyPresenter = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (moneyPresenter != null) {
				moneyPresenter = null;
			}
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on each return to the screen, so a change made in a launched activity shows up.
		// On a fresh start this runs right after the load in onCreate.
		infoPresenter = new GetAlipayInfoPresenter(this,spUtil.getUserIdentifier(),spUtil.getUserId(),"Android","api/money.php");
		infoPresenter.getAlipayInfo();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Only the references held here are dropped; any request still running is left alone.
			if (userPresenter != null) {
				userPresenter = null;
			}
			if (moneyPresenter != null) {
				moneyPresenter = null;
			}
			if(infoPresenter != null){
				infoPresenter = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log(TAG, "onDestroy Exception=" + e.toString());
			if (userPresenter != null) {
				userPresenter = null;
			}
			if (moneyPresenter != null) {
				moneyPresenter = null;
			}
			if(infoPresenter != null){
				infoPresenter = null;
			}
		}
	}
}
