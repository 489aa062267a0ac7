/*
 * Registers a new account by sending the user's details, invite code and device id to the server
 * on a background thread, then reports the parsed reply to success or error listeners. send()
 * checks connectivity and starts a new RegisterAsync, whose reply reaches handleResult on the main
 * thread. Replies containing SEND_MSG_ERROR are resent by posting retryRunnable to the handler,
 * and retryCount limits those resends. Every other reply is final and goes to one listener.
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

public class RegisterTask{
	private RegisterAsync task;
	private String userName;
	private String password;
	private String phone;
	private String email;
	private String nickName;
	private String gender;
	private String birthday;
	private String region;
	private String inviteCode;
	/**
	 * Public, so callers can read it; it counts every handled result, successes included, and is
	 * never reset.
	 */
	public int retryCount = 0;
	private String deviceId;
	private SuccessListener successListener;
	private ErrorListener errorListener;
	/**
	 * Bound to the Looper of the thread that constructs the object, where resends then run.
	 */
	private Handler handler;
	private String tag = "RegisterAsync";
	/**
	 * Goes through send(). Offline, a resend shows the toast and reports "sendError".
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
	/**
	 * Ten string arguments are stored in this order and passed to the server call in the same
	 * order.
	 */
	public RegisterTask(String userName, String password, String phone,String email,String nickName,String gender, String birthday, String region, String inviteCode, String deviceId){
		this.userName = userName;
		this.password = password;
		this.phone = phone;
		this.email = email;
		this.nickName = nickName;
		this.gender = gender;
		this.birthday = birthday;
		this.region = region;
		this.inviteCode = inviteCode;
		this.deviceId = deviceId;
		handler = new Handler();
	}
	/**
	 * send() makes a new instance each time, since an AsyncTask can run only once.
	 */
	class RegisterAsync extends AsyncTask<Void, Void, String>{
		@Override
		protected String doInBackground(Void... params) {
			return callServer(params);
		}
		@Override
		protected void onPostExecute(String jsonString) {
			handleResult(jsonString);
		}
		/**
		 * Runs on the background thread; the raw JSON reply is handed to onPostExecute.
		 */
		protected String callServer(Void... params) {
			return pushService
					.register(userName, password, phone, email, nickName, gender, birthday, region, inviteCode, deviceId);
		}
		@SuppressWarnings("boxing")
		protected void handleResult(String jsonString) {
			super.onPostExecute(jsonString);
			LogUtils.warnTagged(tag, "RegisterAsync jsonString="+jsonString);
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
				Logger.log(tag, "return=" + data);
				// Success needs action "register" and code "200" inside the "return" object; the
				// listener receives that "return" text.
				if (action.equals("register") && "200".equals(JsonHelper.getString2(data, "code"))) {
					if(successListener != null){
						successListener.onSuccess(data);
					}
				}else{
					// Any non-success reply without SEND_MSG_ERROR is final and goes to the error
					// listener with no resend.
					if(errorListener != null){
						errorListener.onError(data);
					}
				}
			}
		}
	}
	/**
	 * Instance initializers run before the constructor body, so the client exists before send().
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
			task = new RegisterAsync();
			task.execute();
		}else{
			ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
		}
	}
	public void cancel(){
        if(task != null){
        	task.cancel(true);
        	// Clearing the reference makes a second cancel() do nothing until send() starts
        	// another task; a resend already posted to the handler is not removed.
        	task = null;
        }
	}
}
