/*
 * Asks another user, through ApiClient on a background AsyncTask, to add a card, and reports the
 * result on the main thread through optional success and error listeners. fetch checks
 * connectivity and starts a new task. handleResponse posts resendTask one second later when the
 * reply contains "SEND_MSG_ERROR"; otherwise it reads the "action" and "return" fields to choose a
 * listener. resendTask calls fetch again, so each retry takes the same path and adds to
 * retryCount.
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

/**
 * Asks another user to add a card. SEND_MSG_ERROR responses are resent through the handler after
 * a second.
 */
public class AskAddCardRequester {
	private String logTag = "IMAskAddCardAsynckTask";
	/**
	 * Incremented for every response this instance handles. After five resends, the sixth
	 * consecutive SEND_MSG_ERROR reply (6 > 5) goes to the error listener as "sendError".
	 */
	private int retryCount = 0;
	Runnable resendTask = new Runnable(){
	@Override
	public void run() {
	LogUtils.info("resend msg...");
	fetch();
	if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance()) && errorListener != null) {
		errorListener.onError("sendError");
	}
	}};
	private Handler handler;
	private AddCardSuccessListener successListener;
	private AddCardErrorListener errorListener;
	private ApiClient baiduPush = YjbApplication.getInstance().getBaiduPush();
	private String userId;
	private String token;
	private String toUserId;
	private String message;
	private String cardId;
	private String remark;
	private AskAddCardTask fetchTask;
	/**
	 * The parameter order is userId, token, message, toUserId, cardId, remark, with message before
	 * toUserId. request passes them to askAddCard in this same order.
	 */
	public AskAddCardRequester(String userId, String token, String message,String toUserId, String cardId, String remark) {
		this.userId = userId;
		this.token = token;
		this.toUserId = toUserId;
		this.cardId = cardId;
		this.message = message;
		this.remark = remark;
		// Bound to the constructing thread's looper, which must exist; the one-second resends run
		// on that thread.
		handler	= new Handler();
	}


	public void setSuccessListener(AddCardSuccessListener successListener) {
		this.successListener = successListener;
	}


	public void setErrorListener(AddCardErrorListener errorListener) {
		this.errorListener = errorListener;
	}


	public void fetch() {
			if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
				fetchTask = new AskAddCardTask();
				fetchTask.execute();
			}else {
				ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
			}
	}

	public void cancel() {
		// A cancelled AsyncTask does not run onPostExecute, so neither listener fires for that
		// attempt.
		if (fetchTask != null) {
			fetchTask.cancel(true);
		}
	}

	public interface AddCardSuccessListener {
		void onSuccess(String jsonString);
	}


	public interface AddCardErrorListener {
		void onError(String error);
	}

	class AskAddCardTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			return request(params);
		}

		@Override
		protected void onPostExecute(String s) {
			handleResponse(s);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected String request(Void... params) {

			return baiduPush.askAddCard(userId,token,message,toUserId,cardId,remark);
		}

		protected void handleResponse(String jsonString) {
			super.onPostExecute(jsonString);
			LogUtils.info(" IMAskAddFriendAsynckTask result:"+jsonString);
			retryCount++;
			if (!TextUtils.isEmpty(jsonString) && jsonString.contains("SEND_MSG_ERROR")) {
				if (retryCount > 5) {
					Logger.debug(logTag, "重发失败......提示用户信息发送失败");
					if (errorListener != null) {
						errorListener.onError("sendError");
					}
				}else{
					handler.postDelayed(resendTask, 1000);// 重新发送
				}
			} else {
				String action = JsonHelper.getString2(jsonString, "action");
				String result = JsonHelper.getString2(jsonString, "return");
				String return2 = JsonHelper.getString2(result, "code");
				Logger.debug(logTag, "return="+result);
				Logger.debug(logTag, "return2="+return2);
				// Success needs action "ask_add_card" and a "return" object with code "200".
				// Listeners receive the "return" value, not the whole reply.
				if (!TextUtils.isEmpty(action) && action.equals("ask_add_card")) {
					if (return2.equals("200")) {
						if (successListener != null) {
							successListener.onSuccess(result);
						}
					} else {
						if (jsonString.contains("SEND_MSG_ERROR")) {
							handler.postDelayed(resendTask, 1000);// 重新发送
						}else {
							if (errorListener != null) {
								errorListener.onError(result);
							}
						}
					}
				} else {
					if (jsonString != null && jsonString.contains("SEND_MSG_ERROR")) {
						handler.postDelayed(resendTask, 1000);// 重新发送
					}else {
						if (errorListener != null) {
							errorListener.onError(result);
						}
					}

				}
			}
		}
	}
}
