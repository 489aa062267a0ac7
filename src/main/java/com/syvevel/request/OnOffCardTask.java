/*
 * Sends an on/off card request for a group member to the server on a background thread, then
 * reports the parsed reply to optional success and error listeners. send() checks connectivity and
 * starts a new OnOffCardAsync, whose result reaches handleResult on the main thread.
 * SEND_MSG_ERROR replies are resent by posting retryRunnable to the handler, up to a limit tracked
 * by retryCount. Listeners should be set before send(), because they are read when results arrive.
 */
package com.syvevel.request;

import android.app.Activity;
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

public class OnOffCardTask{
	private OnOffCardAsync task;
	private Activity activity;
	private String userId;
	private String groupId;
	private String token;
	private String nickName;
	private String memberId;
	private SuccessListener successListener;
	private ErrorListener errorListener;
	private String extra;
	/**
	 * Uses the Looper of the thread that builds the object; resends run on that thread.
	 */
	private Handler handler;
	private String tag = "OnOffCardAsync";
	/**
	 * Counts every handled result, successes included, and is never reset.
	 */
	private int retryCount = 0;
	/**
	 * Only calls send() again. If the network is down by then, send() shows the toast and no
	 * listener is called, so the caller hears nothing from that resend.
	 */
	Runnable retryRunnable = new Runnable() {
        public void run() {
            LogUtils.info("resend msg...");
            send();
        }
    };
	public OnOffCardTask(String userId, String groupId, String token,String nickName,String memberId, String extra){
		this.userId = userId;
		this.groupId = groupId;
		this.token = token;
		this.nickName = nickName;
		this.memberId = memberId;
		this.extra = extra;
		handler = new Handler();
	}
	/**
	 * send() creates a new instance each time, since an AsyncTask can execute only once.
	 */
	class OnOffCardAsync extends AsyncTask<Void, Void, String>{
		@Override
		protected String doInBackground(Void... params) {
			return callServer(params);
		}
		@Override
		protected void onPostExecute(String jsonString) {
			handleResult(jsonString);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		protected String callServer(Void... params) {
			return pushService
					.setCardOnOff(userId, groupId, token, nickName, memberId,extra);
		}
		protected void handleResult(String jsonString) {
			super.onPostExecute(jsonString);
			LogUtils.info("OnOffCardAsync result:"+jsonString);
			// With every reply being SEND_MSG_ERROR, counts 1 to 5 each post a resend after 1000
			// ms, and count 6 (6 > 5) reports "sendError".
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
				// "code" is read from the "return" object, not from the top level of the reply.
				String code = JsonHelper.getString2(data, "code");
				Logger.log(tag, "return=" + data);
				Logger.log(tag, "return2=" + code);
				// An empty or missing action skips the action test and goes straight to the
				// resend-or-error choice below.
				if(!TextUtils.isEmpty(action)){
					// Success requires action "onoff_card" and code "200"; the success listener
					// gets the "return" text.
					if(action.equals("onoff_card") && code.equals("200")){
						if(successListener != null){
							successListener.onSuccess(data);
						}
					}else{
						if (jsonString.contains("SEND_MSG_ERROR")) {
							// This path waits 100 ms, not the 1000 ms used in the first branch.
							handler.postDelayed(retryRunnable, 100);
						}else{
							if(errorListener != null){
								errorListener.onError(data);
							}
						}
					}
				}else{
					if (jsonString != null && jsonString.contains("SEND_MSG_ERROR")) {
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
	 * Instance initializers run before the constructor body, so the client is ready before any
	 * send().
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
	public void send(){
		if(NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())){
			task = new OnOffCardAsync();
			task.execute();
		}else{
			ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
		}
	}
	/**
	 * cancel(true) interrupts the background call, and AsyncTask then skips onPostExecute; a
	 * resend already queued on the handler is not removed here.
	 */
	public void cancel(){
        if(task != null){
        	task.cancel(true);
        }
	}
}
