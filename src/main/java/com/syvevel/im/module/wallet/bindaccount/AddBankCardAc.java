/*
 * Shows whether a bank card is bound and starts either the add flow or the unbind flow. Card data
 * comes from the unionpay endpoint in onCreate and again in every onResume. The loaded card list
 * decides which of the two panels is visible, and it fills the bank name, the last four digits and
 * the bank logo. Adding first fetches the real-name verification status, and only status "3" moves
 * on to the pay-password check. Unbinding confirms in a dialog and then goes straight to the
 * pay-password check. The flag field, set before each request, tells the shared pay-password
 * callbacks which CheckPayPwdAc index to launch.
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvevel.im.Presenter.GetAuthInfoPresenter;
import com.syvevel.im.Presenter.Im.CheckPayPwdPresenter;
import com.syvevel.im.Presenter.Im.GetBankInfoPresenter;
import com.syvevel.im.Presenter.Im.redpacket.SetPayPwdActivity;
import com.syvevel.im.Presenter.Im.view.GetBankInfoView;
import com.syvevel.im.Presenter.Im.view.CheckPayPwdView;
import com.syvevel.im.Presenter.view.GetAuthInfoCallback;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.module.certification.RealNameEditInfo;
import com.syvevel.im.module.wallet.cashvalue.CheckPayPwdAc;
import com.syvevel.im.utils.ImageLoaderUtils;
import com.syvevel.im.utils.SharePreferenceUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 绑定银行卡账号
 */

public class AddBankCardAc extends Activity implements CheckPayPwdView, GetBankInfoView, GetAuthInfoCallback{

	private ImageView backView;
	private TextView bankNameView,bankAccountView;
	private ImageView bankLogoView;
	private Button unbindButton;

	/**
	 * After each load exactly one is visible: bankLayout for a qualifying card, addBankLayout
	 * otherwise.
	 */
	private LinearLayout addBankLayout,bankLayout;

	private GetAuthInfoPresenter userPresenter;
	private CheckPayPwdPresenter moneyPresenter;
	/**
	 * Created right before each request and set back to null by the matching callback; no
	 * onDestroy clears them.
	 */
	private GetBankInfoPresenter bankPresenter;

	private String authRealName;
	private String idNo;
	private String status;
	/**
	 * Filled by onBankInfoLoaded. tailNo is kept between loads and read by the unbind dialog.
	 */
	private String bankLogo,bankNo,bankName,tailNo;

	private  SharePreferenceUtil spUtil;

	private String TAG = "AddBankCardAc";
	/**
	 * 0 until the user acts, 1 for adding, 2 for unbinding. The pay-password callbacks launch
	 * nothing while it is 0.
	 */
	private int flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//竖屏适配
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		//多语言适配
		YjbApplication.getInstance().changeAppLanguage();

		setContentView(R.layout.my_wallet_add_bankcard);

		backView = (ImageView) findViewById(R.id.wallet_bank_back);
		bankNameView = (TextView) findViewById(R.id.wallet_bank_name);
		bankAccountView = (TextView) findViewById(R.id.wallet_bank_account);
		bankLogoView = (ImageView) findViewById(R.id.wallet_bank_logo);
		unbindButton = (Button) findViewById(R.id.wallet_bank_unbind);
		addBankLayout = (LinearLayout) findViewById(R.id.lin_add_bank);
		bankLayout = (LinearLayout) findViewById(R.id.lin_wallet_bank);


		spUtil =  YjbApplication.getInstance().getSpUtil();
		bankPresenter = new GetBankInfoPresenter(this,spUtil.getUserIdentifier(),spUtil.getUserId(),"Android","api/unionpay.php");
		// The first load; the result arrives in onBankInfoLoaded or onBankInfoLoadFailed.
		bankPresenter.fetch();

		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		addBankLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The add path asks for verification status first; onAuthInfoLoaded starts the
				// pay-password check only for status "3".
				flag = 1;//添加
				userPresenter = new GetAuthInfoPresenter(AddBankCardAc.this,spUtil.getUserIdentifier(),spUtil.getUserId(),"Android","api/user.php");
				userPresenter.execute();
			}
		});

		unbindButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				View contentView = getLayoutInflater().inflate(R.layout.del_bankcard_dialog, null);
				Button cancle = (Button) contentView.findViewById(R.id.del_bankcard_dialog_cancle);
				Button sub = (Button) contentView.findViewById(R.id.del_bankcard_dialog_sub);
				TextView cardText = (TextView) contentView.findViewById(R.id.del_bankcard_dialog_no);

				String init_text = getResources().getString(R.string.bank_card_information);

				// tailNo is set only after onBankInfoLoaded has found a card number of at least
				// four characters and a bank name.
				cardText.setText(getResources().getString(R.string.delete_number) + "（" + tailNo + "）" +init_text);

				final Dialog dialog = new Dialog(AddBankCardAc.this);
				cancle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});
				sub.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Unbinding skips the verification-status step; flag is set before the
						// request so the callbacks know which index to send.
						flag = 2; //删除
						moneyPresenter = new CheckPayPwdPresenter(AddBankCardAc.this, YjbApplication.getInstance().getSpUtil().getUserIdentifier(), "", YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/money.php");
						moneyPresenter.checkPayPwd();
						dialog.dismiss();
					}
				});

				Window alertDialog = dialog.getWindow();
				WindowManager.LayoutParams layoutParams = alertDialog.getAttributes();
				// Transparent window background so only the inflated layout shows; every dialog
				// here is set up the same way.
				ColorDrawable cd = new ColorDrawable(0x00000000);
				alertDialog.setBackgroundDrawable(cd);
				alertDialog.setGravity(Gravity.CENTER);
				alertDialog.setAttributes(layoutParams);
				dialog.setContentView(contentView);
				dialog.show();
			}
		});
	}

	/**
	 * 获取绑定银行卡信息
	 * @param object
	 */
	@Override
	public void onBankInfoLoaded(String object) {
		// Reads the card list from "data". With several entries, the last entry's fields remain.
		// An empty array clears the fields from any earlier load.
		try {
			Logger.log(TAG, "showGetBankInfoSuccess message=" + JsonHelper.getString2(object, "message"));
			String data = JsonHelper.getString2(object, "data");
			// Throws when "data" is not array text. That exit happens before the reset below, so
			// the fields keep their earlier values and the catch leaves the panels unchanged.
			JSONArray array = new JSONArray(data);
			bankNo = null;
			bankName = null;
			bankLogo = null;
			for(int i=0;i<array.length();i++){
				JSONObject json = (JSONObject) array.get(i);
				// Each entry overwrites the fields, so after the loop they hold the last entry's
				// values.
				bankNo = JsonHelper.getString2(json.toString(), "bank_no");
				bankName = JsonHelper.getString2(json.toString(), "bank_name");
				bankLogo = JsonHelper.getString2(json.toString(), "bank_logo");
			}
			// A card counts as bound only with a bank name and a number of at least four
			// characters. When nothing qualifies, the card panel is hidden and the add option
			// is shown.
			if(!TextUtils.isEmpty(bankNo) && bankNo.length() >=4 && !TextUtils.isEmpty(bankName)) {
					// Keeps the last four characters, e.g. "6222020200112233" gives "2233", which
					// the account line and the unbind dialog both show.
					tailNo = bankNo.substring(bankNo.length() -4,bankNo.length());
					bankLayout.setVisibility(View.VISIBLE);
					addBankLayout.setVisibility(View.GONE);
					bankNameView.setText(bankName);
					bankAccountView.setText(getResources().getString(R.string.tail_number)+"（"+ tailNo +"）"+getResources().getString(R.string.savings_card));
					// The logo URL is shown with the same display options the head images use.
					ImageLoader.getInstance().displayImage(bankLogo,bankLogoView,ImageLoaderUtils.buildHeadOptions());
			} else {
					bankLayout.setVisibility(View.GONE);
					addBankLayout.setVisibility(View.VISIBLE);
			}
			// Drops the finished presenter; onResume makes a new one.
			if (bankPresenter != null) {
				bankPresenter = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (bankPresenter != null) {
				bankPresenter = null;
			}
		}
	}


	@Override
	public void onBankInfoLoadFailed(String object) {
		// Code 500 means no card is bound: the card panel is hidden and the add option is shown.
		// Any other failure changes nothing on screen.
		try {
			// Comparing from the constant side means a missing code simply fails the test instead
			// of throwing.
			if ("500".equals(JsonHelper.getString2(object, "code"))) {
				bankLayout.setVisibility(View.GONE);
				addBankLayout.setVisibility(View.VISIBLE);
			}
			if (bankPresenter != null) {
				bankPresenter = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (bankPresenter != null) {
				bankPresenter = null;
			}
		}
	}

	@Override
	public void onAuthInfoLoaded(String object) {

		try {
			Logger.log(TAG, "showGetAuthInfoSuccess message=" + JsonHelper.getString2(object, "message"));
			authRealName = JsonHelper.getString2(JsonHelper.getString2(object, "data"), "real_name");

			idNo = JsonHelper.getString2(JsonHelper.getString2(object, "data"), "id_no");
			status = JsonHelper.getString2(JsonHelper.getString2(object, "data"), "status");
			Logger.log(TAG, "real_name=" + authRealName);
			Logger.log(TAG, "idfication=" + idNo);
			Logger.log(TAG, "status=" + status);
			//按认证状态弹出提示，状态为3时继续校验支付密码
			if ("1".equals(status)) {
				View contentView = getLayoutInflater().inflate(R.layout.cash_unin_realname_dialog, null);

				Button cash_unin_realname_dialog = (Button) contentView.findViewById(R.id.cash_unin_realname_dialog);

				// The listener below captures this local dialog so it can dismiss it after
				// starting RealNameEditInfo.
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
						startActivity(new Intent(AddBankCardAc.this, RealNameEditInfo.class));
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
				// After the check starts, the "4" test below fails and its else clears
				// userPresenter.
				if ("3".equals(status)) {
					//继续校验支付密码
					moneyPresenter = new CheckPayPwdPresenter(this, YjbApplication.getInstance().getSpUtil().getUserIdentifier(), "", YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/money.php");
					moneyPresenter.checkPayPwd();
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
							startActivity(new Intent(AddBankCardAc.this, RealNameEditInfo.class));
							dialog.dismiss();
						}
					});
				} else {
					// Reached for status "3" and for any unrecognised status. For "1", "2" and
					// "4", userPresenter stays set until the next click replaces it.
					if (userPresenter != null) {
						userPresenter = null;
					}
				}
			}
		} catch (Exception e) {
			// Parse failures are dropped without logging, and no dialog appears.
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
			// An add that passes goes to CheckPayPwdAc with index "4", and this screen closes.
			if(flag == 1){
				Intent intent = new Intent(this, CheckPayPwdAc.class);
				intent.putExtra("index","4");
				startActivity(intent);
				finish();
			}
			// An unbind that passes uses index "6", and this screen also closes.
			if(flag == 2){
				Intent intent = new Intent(this, CheckPayPwdAc.class);
				intent.putExtra("index","6");
				startActivity(intent);
				finish();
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
			Logger.log(TAG, "showCheckPayPwdError message="+ JsonHelper.getString2(object, "message"));
			Toast.makeText(this,JsonHelper.getString2(object, "message"),Toast.LENGTH_SHORT).show();
			// Code "500" opens SetPayPwdActivity and keeps this screen open. Code "501" opens
			// CheckPayPwdAc with the success-path index and closes this screen. Any other code
			// only shows the toast.
			if (JsonHelper.getString2(object, "code").equals("500")) {
				startActivity(new Intent(this, SetPayPwdActivity.class));
			}
			if(JsonHelper.getString2(object,"code").equals("501")){
				if(flag == 1){
					Intent intent = new Intent(this, CheckPayPwdAc.class);
					intent.putExtra("index","4");
					startActivity(intent);
					finish();
				}
				if(flag == 2){
					Intent intent = new Intent(this, CheckPayPwdAc.class);
					intent.putExtra("index","6");
					startActivity(intent);
					finish();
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
		// Reloads on each return, so a card added or removed in a launched activity shows up. On a
		// fresh start this follows right after the load in onCreate.
		bankPresenter = new GetBankInfoPresenter(this,spUtil.getUserIdentifier(),spUtil.getUserId(),"Android","api/unionpay.php");
		bankPresenter.fetch();
	}
}
