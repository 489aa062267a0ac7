/*
 * Shows the signed-in user's wallet address as text and as a QR code, and lets the user save the
 * QR image, copy the address or open the address details screen. onCreate locks portrait, keeps
 * the screen on, shows a loading dialog when the network is up and starts the address request. The
 * success callback fills in the text and the QR bitmap; the error callback only shows a toast.
 * Both callbacks close the dialog. onResume forces full brightness. onPause and onDestroy restore
 * the saved brightness, and onDestroy also cancels the request and frees the bitmap.
 */
package com.syvevel.im.module.wallet.yjbwallet;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.json.JsonHelper;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.mgc.request.GetMgcAddrRequest;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.module.wallet.yjbwallet.operatewalletaddress.MyYjbWalletAddrDetailsAc;
import com.syvevel.im.utils.FileUtils;
import com.syvevel.im.utils.ToastUtils2;
import com.syvevel.im.utils.LoadingDialog2;
import com.log.Logger;

import java.net.URLEncoder;

import org.json.JSONObject;

public class YjcWalletAddrAc extends Activity{
	protected ImageView headImage, qrImage;
	private ImageView backButton, infoButton;
	protected Button actionButton;
	private Button saveButton,copyButton;
	protected TextView titleView,hintView,noteView;
	private TextView remarkView,typeView,balanceView,addressView;
	protected String walletAddress;
	protected Bitmap qrBitmap;
	private EditText inputOne,inputTwo;
	private RelativeLayout container;
	protected Dialog dialog;
	private GetMgcAddrRequest apiRequest;
	private LoadingDialog2 loadingDialog;
	/**
	 * Brightness mode and level read by adjustBrightness and written back in onPause and
	 * onDestroy; they stay 0 until the first successful read.
	 */
	private int screenMode;
	private int screenBrightness;
	private final static String LOG_TAG = "YjcWalletAddrAc";

	// Remembers the current brightness settings, switches to manual mode and sets full brightness;
	// onPause and onDestroy put the remembered values back.
	private void adjustBrightness() {
		try {
			this.screenMode = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
			Log.i(LOG_TAG,"screenMode = "+screenMode);
			this.screenBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
			Log.i(LOG_TAG,"screenBrightness = "+screenBrightness);
			if (screenMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC){
				setBrightnessMode(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
			}
			setScreenBrightness(255);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Changes the device-wide setting, not just this window; without write-settings permission
	 * putInt throws SecurityException, which onPause and onDestroy catch.
	 */
	private void setBrightnessMode(int mode){
		Settings.System.putInt(getContentResolver(),Settings.System.SCREEN_BRIGHTNESS_MODE,mode);
	}

	/**
	 * Window brightness is a 0–1 fraction, so 255 gives 1.0 and 128 gives about 0.502; the global
	 * setting gets the same value cast to int.
	 */
	private void setScreenBrightness(float brightness) {
		Window localWindow = this.getWindow();
		WindowManager.LayoutParams localLayoutParams = localWindow.getAttributes();
		float f = brightness / 255.0F;
		localLayoutParams.screenBrightness = f;
		localWindow.setAttributes(localLayoutParams);
		Settings.System.putInt(getContentResolver(), "screen_brightness", (int)brightness);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.yjb_wallet_addr);
		qrImage = (ImageView) findViewById(R.id.imgpic);
		addressView = (TextView) findViewById(R.id.wallet_addr);
		saveButton = (Button) findViewById(R.id.save_pic);
		copyButton = (Button) findViewById(R.id.copy_addr);
		infoButton = (ImageView) findViewById(R.id.addr_info);
		backButton = (ImageView) findViewById(R.id.wallet_back);
		// Without network the dialog is never built, so loadingDialog stays null and the
		// callbacks' null checks skip the dismiss.
		if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
			loadingDialog = new LoadingDialog2(this);
			loadingDialog.setMessage("数据获取中,请稍后...");
			loadingDialog.setCancelable(false);
			loadingDialog.show();
		}
		// The request carries the stored user id and session id, a platform tag and the endpoint
		// path.
		apiRequest = new GetMgcAddrRequest(YjbApplication.getInstance().getSpUtil().getUserId(), YjbApplication.getInstance()
				.getSpUtil().getSessionId(), "Android", "api/coin.php");
		apiRequest.setSuccessCallback(new GetMgcAddrRequest.GetMgcAddrSuccessCallback() {
			@Override
			public void onSuccess(String mgcAddr) {
				try {
					Logger.print(LOG_TAG,"address==="+JsonHelper.getString2(JsonHelper.getString2(mgcAddr, "data"), "address"));
					// The address sits inside the response's nested "data" object.
					String address = JsonHelper.getString2(JsonHelper.getString2(mgcAddr, "data"), "address");
					addressView.setText(address);
					// The QR payload is a JSON object with type "3" and the address, URL-encoded
					// as UTF-8 and drawn as a 420×420 image.
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("type","3");
					jsonObject.put("address",address);
					qrBitmap = FileUtils.createQrCode(URLEncoder.encode(jsonObject.toString(),"utf-8"),420, 420);
					qrImage.setImageBitmap(qrBitmap);
				}catch (Exception e){
					Logger.print(LOG_TAG,e.toString());
				} finally {
					// Runs whether parsing worked or threw; nulling the field keeps a later
					// callback from dismissing the same dialog again.
					if(null != loadingDialog) {
						loadingDialog.dismiss();
						loadingDialog = null;
					}
				}
			}
		});

		apiRequest.setErrorCallback(new GetMgcAddrRequest.GetMgcAddrErrorCallback() {
			@Override
			public void onError(String mgcAddr) {
				try {
					// Only codes "500" and "405" produce a toast; any other error closes the
					// dialog silently.
					if (JsonHelper.getString2(mgcAddr,"code").equals("500")){
						ToastUtils2.showToast(YjcWalletAddrAc.this,"暂无数据");
					}
					if (JsonHelper.getString2(mgcAddr,"code").equals("405")){
						ToastUtils2.showToast(YjcWalletAddrAc.this,"用户不存在");
					}
				}catch (Exception e){
					Logger.print(LOG_TAG,e.toString());
				} finally {
					if(null != loadingDialog) {
						loadingDialog.dismiss();
						loadingDialog = null;
					}
				}
			}});

		// Both callbacks are registered before the request starts, so its result reaches them.
		apiRequest.startRequest();
		initClickListeners();
	}

	private void initClickListeners() {
		try {
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
				}
			});
			saveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// qrBitmap is null until the success callback builds it and again after
					// onDestroy recycles it.
					if (qrBitmap != null)
					{
					String storagePath = FileUtils.getStoragePath();
					// The file name is the current epoch milliseconds plus ".png", so repeated
					// saves normally get different names.
					FileUtils.saveBitmapToDir(qrBitmap,storagePath,String.valueOf(System.currentTimeMillis())+".png");
					}else
					{
						ToastUtils2.showToast(YjcWalletAddrAc.this,"二维码不存在，无法保存");
					}
				}
			});
			copyButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The address text stays empty until the success callback fills it, or for
					// good if the request fails.
					if (!TextUtils.isEmpty(addressView.getText().toString())) {
						ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						cmb.setText(addressView.getText().toString());
						ToastUtils2.showToast(YjcWalletAddrAc.this,"已复制");
					} else {
						ToastUtils2.showToast(YjcWalletAddrAc.this,"复制内容不能为空!");
					}

				}
			});
			infoButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent= new Intent(YjcWalletAddrAc.this, MyYjbWalletAddrDetailsAc.class);
					startActivity(intent);
				}
			});
		}catch (Exception e){
			Logger.print(LOG_TAG,e.toString());
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Because onPause has already put back the original values, each resume reads the user's
		// settings again rather than the forced 255.
		adjustBrightness();
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// The level is restored before the mode, so a user in automatic mode gets automatic
			// mode back with their old level.
			setScreenBrightness((float)screenBrightness);
			setBrightnessMode(screenMode);
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			setScreenBrightness((float)screenBrightness);
			setBrightnessMode(screenMode);
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		// Cancelling stops a late response from touching this finished activity's views; nulling
		// guards against a second cancel.
		if (null != apiRequest) {
			apiRequest.cancelRequest();
			apiRequest = null;
		}
		if (null != qrBitmap) {
			// Recycling frees the bitmap's pixel memory; the field is nulled so nothing draws or
			// saves a recycled bitmap.
			qrBitmap.recycle();
			qrBitmap = null;
		}
	}
}
