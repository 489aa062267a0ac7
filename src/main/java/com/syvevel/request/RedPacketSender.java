/*
 * Submits a red-packet request through ApiClient on a background AsyncTask and reports the outcome
 * on the main thread through optional success and error listeners. fetch checks connectivity and
 * starts a task. handleResponse treats a "SEND_MSG_ERROR" reply as an immediate failure with no
 * retry. Any other reply needs action "add_hongbao" and return code "200" to count as success.
 * Before calling the chosen listener, when that listener is set, it clears everything pending on
 * handler and drops the handler.
 */
package com.syvevel.request;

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

public class RedPacketSender {
	private String logTag = "GiveRedPacketAsynckTask";
	Runnable resendTask = new Runnable(){
	@Override
	public void run() {
	LogUtils.info("resend msg...");
	fetch();
	}};
	private Handler handler;
	private RedPacketSuccessListener successListener;
	private RedPacketErrorListener errorListener;
	private ApiClient baiduPush = YjbApplication.getInstance().getBaiduPush();
	private String userId;
	private String token;
	private String toUserId;
	private String amount;
	private String greeting;
	private String packetType;
	private String remark;
	private String payPassword;
	private String bankId;
	private String channel;
	private String orderId;
	private String signature;
	private String timestamp;
	private RedPacketTask fetchTask;
	public int responseCount;

	/**
	 * Arguments are passed to giveRedPacket in this same order, with orderId and signature before
	 * bankId, channel and timestamp. This differs from the order of the fields above.
	 */
	public RedPacketSender(String userId, String token, String toUserId,String amount,
						   String greeting, String packetType,String remark,String payPassword, String orderId, String signature, String bankId,String channel,String timestamp) {
		this.userId = userId;
		this.token = token;
		this.toUserId = toUserId;
		this.amount = amount;
		this.greeting = greeting;
		this.packetType = packetType;
		this.remark = remark;
		this.payPassword = payPassword;
		this.bankId = bankId;
		this.channel = channel;
		this.timestamp = timestamp;
		this.orderId = orderId;
		this.signature = signature;
		handler	= new Handler();
	}


	public void setSuccessListener(RedPacketSuccessListener successListener) {
		this.successListener = successListener;
	}


	public void setErrorListener(RedPacketErrorListener errorListener) {
		this.errorListener = errorListener;
	}


	/**
	 * A new task is made on each call since an AsyncTask runs only once. When offline, only a
	 * toast is shown and no listener is called.
	 */
	public void fetch() {
			if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
				fetchTask = new RedPacketTask();
				fetchTask.execute();
			}else {
				ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
			}
	}

	public void cancel() {
		if (fetchTask != null) {
			fetchTask.cancel(true);
		}
	}

	public interface RedPacketSuccessListener {
		void onSuccess(String jsonString);
	}


	public interface RedPacketErrorListener {
		void onError(String error);
	}

	class RedPacketTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			return request(params);
		}

		@Override
		protected void onPostExecute(String s) {
			handleResponse(s);
		}

		protected String request(Void... params) {

			return baiduPush.giveRedPacket(userId,token,toUserId,amount,greeting,packetType,remark,payPassword,orderId,signature,bankId,channel,timestamp);
		}

		protected void handleResponse(String jsonString) {
			super.onPostExecute(jsonString);
			LogUtils.warnTagged(logTag, "get_push jsonString=" + jsonString);
			responseCount++;
			if (!TextUtils.isEmpty(jsonString) && jsonString.contains("SEND_MSG_ERROR")) {
					Logger.debug(logTag, "......提示用户信息发送失败");
					if (errorListener != null) {
						if (handler!=null) {
							// removeCallbacksAndMessages(null) removes every pending post on this
							// handler, including a queued resendTask. Nulling the handler makes
							// later responses skip this step.
							handler.removeCallbacksAndMessages(null);
							handler = null;
						}
						errorListener.onError("sendError");
					}
			} else {
				String action = JsonHelper.getString2(jsonString, "action");
				String result = JsonHelper.getString2(jsonString, "return");
				Logger.debug(logTag, "return="+result);

				// Any other action, or a "return" code other than "200", goes to the error
				// listener with the "return" value.
				if (action.equals("add_hongbao") && "200".equals(JsonHelper.getString2(result, "code"))) {
					if (successListener != null) {
						if (handler!=null){
							handler.removeCallbacksAndMessages(null);
							handler = null;
						}
						successListener.onSuccess(result);
					}
				} else {
					if (errorListener != null) {
						if (handler!=null){
							handler.removeCallbacksAndMessages(null);
							handler = null;
						}
						errorListener.onError(result);
					}
				}
			}
		}
	}
}
