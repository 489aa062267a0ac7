/*
 * Sends a refuse-entrust request for a group member to the server on a background thread and
 * reports the parsed reply to success or error listeners. send() checks connectivity and starts a
 * new RefuseEntrustAsync, whose result reaches handleResult on the main thread. Replies containing
 * SEND_MSG_ERROR are resent by posting retryRunnable to the handler. retryCount limits the resends
 * in the first branch and is shared across all results of this instance.
 */
package com.syvevel.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils;
import com.json.JsonHelper;
import com.log.Logger;

public class RefuseEntrustTask{
	private RefuseEntrustAsync task;
	private String userId;
	private String groupId;
	private String token;
	private String nickName;
	private String memberId;
	private SuccessListener successListener;
	private ErrorListener errorListener;
	/**
	 * Created on the constructing thread's Looper, so the object must be built on a thread that
	 * has one.
	 */
	private Handler handler;
	private String tag = "RefuseEntrustAsync";
	/**
	 * Counts each handled result, successes included, and is never reset.
	 */
	private int retryCount = 0;
	/**
	 * Resends through send(); an offline resend shows the toast and reports "sendError".
	 */
	Runnable retryRunnable = new Runnable() {
        public void run() {
            LogUtils.info("resend msg...");
            send();
            if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance()) && errorListener != null) {
                errorListener.onError("sendError");
            }
        }
    };
	public RefuseEntrustTask(String userId, String groupId, String token,String nickName,String memberId){
		this.userId = userId;
		this.groupId = groupId;
		this.token = token;
		this.nickName = nickName;
		this.memberId = memberId;
		handler = new Handler();
	}
	/**
	 * A fresh instance is needed per send(), as an AsyncTask executes only once.
	 */
	class RefuseEntrustAsync extends AsyncTask<Void, Void, String>{
		@Override
		protected String doInBackground(Void... params) {
			return callServer(params);
		}
		@Override
		protected void onPostExecute(String jsonString) {
			handleResult(jsonString);
		}
		/**
		 * Runs on the background thread; the raw JSON reply becomes the argument to onPostExecute.
		 */
		protected String callServer(Void... params) {
			return pushService
					.refuseEntrust(userId, groupId, token, nickName, memberId);
		}
		@SuppressWarnings("boxing")
		protected void handleResult(String jsonString) {
			super.onPostExecute(jsonString);
			Logger.log(tag, "RefuseEntrustAsync jsonString="+jsonString);
			// With every reply being SEND_MSG_ERROR, counts 1 to 5 each post a resend after 1000
			// ms, and count 6 reports "sendError", for five resends at most.
			retryCount++;
			if (!TextUtils.isEmpty(jsonString) && jsonString.contains("SEND_MSG_ERROR")) {
				if (retryCount > 5) {
					Logger.log(tag, "重发失败......提示用户信息发送失败");
					if(errorListener != null){
						errorListener.onError("sendError");
					}
				} else {
					handler.postDelayed(retryRunnable, 1000);
				}
			}else{
				String action = JsonHelper.getString2(jsonString, "action");
				String data = JsonHelper.getString2(jsonString, "return");
				Logger.log(tag, "return=" + data);
				// Success needs action "refuse_entrust" and code "200" inside the "return" object;
				// "200".equals keeps a missing code on the error path.
				if (action.equals("refuse_entrust") && "200".equals(JsonHelper.getString2(data, "code"))) {
					if(successListener != null){
						successListener.onSuccess(data);
					}
				}else{
					if (!TextUtils.isEmpty(jsonString) && jsonString.contains("SEND_MSG_ERROR")) {
						// This resend uses a 100 ms delay instead of 1000 ms; other failures
						// report the "return" text.
						handler.postDelayed(retryRunnable, 100);
					}else{
						if(errorListener != null){
							errorListener.onError(data);
						}
					}
				}
			}
		}
	}
	/**
	 * Field initializers run before the constructor body, so the client is set up before send().
	 */
	private ApiClient pushService = YjbApplication.getInstance().getBaiduPush();
	public void setSuccessListener(SuccessListener successListener){
		this.successListener = successListener;
	}
	public void setErrorListener(ErrorListener errorListener){
		this.errorListener = errorListener;
	}
	public interface SuccessListener{
		void onSuccess(String resultStr);
	}
	public interface ErrorListener{
		void onError(String errorStr);
	}
	/**
	 * Offline, only a long toast is shown and no task is started.
	 */
	public void send(){
		if(NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())){
			task = new RefuseEntrustAsync();
			task.execute();
		}else{
			ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
		}
	}
	public void cancel(){
        if(task != null){
        	task.cancel(true);
        	// Nulling the reference makes a repeated cancel() a no-op until send() runs again; a
        	// resend already queued on the handler still fires.
        	task = null;
        }
	}
}
