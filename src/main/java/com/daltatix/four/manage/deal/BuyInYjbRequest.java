/*
 * Sends a buy request through the shared ApiClient on a background AsyncTask, passing the token,
 * uid, app, device, OS, version, channel and sign values given to the constructor. Callers set the
 * callbacks before start. The reply is parsed on the handler's thread. The return object goes to
 * onSuccess when the action is "buy" and the code is "200". A raw reply containing SEND_MSG_ERROR
 * re-runs start after 100 ms. Anything else goes to onError.
 */
package com.daltatix.four.manage.deal;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils;

public class BuyInYjbRequest {
private String TAG = "BuyInYJBasynckTask";
private BuyInTask task;
private String token,appId,deviceId,os,appVersion,channel,uid,sign;
private Handler handler;
private SuccessCallback successListener;
private ErrorCallback errorListener;
private String requestKey;
private ApiClient baiduPush = YjbApplication.getInstance().getBaiduPush();

public BuyInYjbRequest(String token, String uid,String appId, String deviceId, String os,String appVersion,String channel,String sign) {
	this.token = token;
	this.appId = appId;
	this.deviceId = deviceId;
	this.os = os;
	this.appVersion = appVersion;
	this.channel = channel;
	this.uid = uid;
	this.sign = sign;
	// The Handler is tied to the constructing thread's Looper, so construct on a thread that has
	// one. Delayed retries run there.
	handler = new Handler();
}

public void setSuccessListener(SuccessCallback successListener) {
	this.successListener = successListener;
}

public void setErrorListener(ErrorCallback errorListener) {
	this.errorListener = errorListener;
}

/**
 * Each retry goes back through start, so it checks the network again and overwrites task.
 */
Runnable resendTask = new Runnable() {

	@Override
	public void run() {
		LogUtils.info("resend msg...");
		BuyInYjbRequest.this.start();
	}
};

/**
 * When the network is unavailable a toast appears and the request ends without calling either
 * listener.
 */
public void start() {
	if(!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())){
		ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
		return;
	}
	task = new BuyInTask();
	task.execute();
}

/**
 * Cancelling makes AsyncTask skip onPostExecute, so no listener is called for that task.
 */
public void cancel() {
	if (null != task) {
		task.cancel(true);
	}
}


class BuyInTask extends AsyncTask<Void, Void, String> {

	@Override
	protected String doInBackground(Void... arg0) {
		return doRequest(arg0);
	}
	@Override
	protected void onPostExecute(String result) {
		handleResult(result);
	}
	
	
	protected String doRequest(Void... arg0) {
		return baiduPush.buyYjb(token,uid,appId,deviceId,os,appVersion,channel,sign);
	}

	protected void handleResult(String result) {
		super.onPostExecute(result); 
		LogUtils.info(" getTradeList result:" + result);
		String action = JsonHelper.getString2(result, "action");
		String  return1 = JsonHelper.getString2(result, "return");
		String return2 = JsonHelper.getString2(return1, "code");
		Logger.debug(TAG, "return="+return1);
		Logger.debug(TAG, "return2="+return2);
		// Both the action name and the nested code must match. For example,
		// {"action":"buy","return":{"code":"200",...}} succeeds and passes the return object on.
		if (!TextUtils.isEmpty(action) && action.equals("buy") && return2.equals("200")) {
			if (null != successListener) {
				successListener.onSuccess(return1);
			}
		} else {
			// The SEND_MSG_ERROR check runs on the raw reply text, not on the parsed fields. This
			// means it matches the marker anywhere in the body.
			if (result != null && result.contains("SEND_MSG_ERROR")) {
				handler.postDelayed(resendTask, 100);
			} else {
				if (null != errorListener) {
					errorListener.onError(return1);
				}
			}
		}
	}

}

interface SuccessCallback {
	void onSuccess(String result);
}

interface ErrorCallback {
	void onError(String result);
}

}
