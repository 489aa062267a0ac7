/*
 * Sends an add-friend request through ApiClient on a background AsyncTask and reports the outcome
 * on the main thread through optional success and error listeners. fetch checks connectivity and
 * starts a new task. The task's handleResponse posts resendTask one second later when the reply
 * contains "SEND_MSG_ERROR"; otherwise it reads the reply's "action" and "return" fields to choose
 * a listener. resendTask calls fetch again, so every retry goes through the same path and adds to
 * the shared retryCount.
 */
package com.syvevel.request;

import android.app.Activity;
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
 * Sends a friend request. SEND_MSG_ERROR responses are resent through the handler after a second.
 */
public class AddFriendRequester {
	private String logTag = "IMAddFriendAsynckTask";
	/**
	 * Counts every response this instance handles, not only SEND_MSG_ERROR ones, and nothing here
	 * resets it. On a fresh instance, five SEND_MSG_ERROR replies in a row bring it to 1 through 5
	 * and each one is resent. The sixth makes it 6 > 5 and is reported as "sendError" instead.
	 */
	public int retryCount = 0;
	Runnable resendTask = new Runnable(){
	@Override
	public void run() {
	LogUtils.info("resend msg...");
	fetch();
	// When offline, fetch only shows a toast, so the retry also reports "sendError" to the error
	// listener.
	if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance()) && errorListener != null) {
		errorListener.onError("sendError");
	}
	}};
	private Handler handler;
	private FriendSuccessListener successListener;
	private FriendErrorListener errorListener;
	private ApiClient baiduPush = YjbApplication.getInstance().getBaiduPush();
	private String userId;
	private String token;
	private String friendId;
	private String message;
	private String remark;
	private Activity activity;
	private AddFriendTask fetchTask;
	public AddFriendRequester(String userId, String token, String friendId,String message, String remark) {
		this.userId = userId;
		this.token = token;
		this.friendId = friendId;
		this.message = message;
		this.remark = remark;
		// Handler() binds to the looper of the thread that constructs this object, so the
		// requester must be built on a looper thread; delayed resends run there.
		handler	= new Handler();
	}


	public void setSuccessListener(FriendSuccessListener successListener) {
		this.successListener = successListener;
	}


	public void setErrorListener(FriendErrorListener errorListener) {
		this.errorListener = errorListener;
	}


	/**
	 * A new AsyncTask is made on each call because a task can execute only once, and fetchTask
	 * keeps only the latest one for cancel. When offline, no task starts and fetch itself calls no
	 * listener.
	 */
	public void fetch() {
			if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
				fetchTask = new AddFriendTask();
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

	public interface FriendSuccessListener {
		void onSuccess(String jsonString);
	}


	public interface FriendErrorListener {
		void onError(String error);
	}

	class AddFriendTask extends AsyncTask<Void, Void, String> {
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

			return baiduPush.addFriend(userId,token,friendId,message,remark);
		}

		protected void handleResponse(String jsonString) {
			super.onPostExecute(jsonString);
			LogUtils.info(" IMYJBgetMsgListAsynckTask result:"+jsonString);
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
				// Success needs action "add_friend" and a "return" object whose "code" is "200".
				// Both listeners receive the "return" value, not the whole reply.
				String action = JsonHelper.getString2(jsonString, "action");
				String result = JsonHelper.getString2(jsonString, "return");
				String return2 = JsonHelper.getString2(result, "code");
				Logger.debug(logTag, "return="+result);
				Logger.debug(logTag, "return2="+return2);
				if (!TextUtils.isEmpty(action) && action.equals("add_friend")) {
					if (return2.equals("200")) {
						if (successListener != null) {
							successListener.onSuccess(result);
						}
					} else {
						if (errorListener != null) {
							errorListener.onError(result);
						}
					}
				} else {
					if (errorListener != null) {
						errorListener.onError(result);
					}
				}
			}
		}
	}
}
