/*
 * Sends a referral-code request for one user, group and member to the server off the main thread,
 * then reports the outcome through two callback interfaces. send() checks connectivity and starts
 * a fresh AddRefCodeAsync. Its background call goes through the shared ApiClient, and handleResult
 * parses the reply on the main thread. A reply containing SEND_MSG_ERROR is resent by posting
 * retryRunnable to the handler, which calls send() again. retryCount is shared by every result
 * this instance handles, so listeners should be set before send().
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

public class AddRefCodeTask{
	/**
	 * Holds the most recent task started by send(); cancel() can reach only this one.
	 */
	private AddRefCodeAsync task;
	private String userId;
	private String groupId;
	private String token;
	private String nickName;
	private String memberId;
	private String refCode;
	private SuccessListener successListener;
	private ErrorListener errorListener;
	/**
	 * Built in the constructor on the constructing thread's Looper, so the object must be created
	 * on a thread that has one; posted resends run on that thread.
	 */
	private Handler handler;
	private String tag = "RefferCodeAsynckTask";
	/**
	 * Counts every handled result, successes included, and is never reset, so the resend limit
	 * spans the object's whole life.
	 */
	private int retryCount = 0;
	/**
	 * Calls send(). While offline the resend shows the toast and reports "sendError".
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
	public AddRefCodeTask(String userId, String groupId, String token,String nickName,String memberId, String refCode){
		this.userId = userId;
		this.groupId = groupId;
		this.token = token;
		this.nickName = nickName;
		this.memberId = memberId;
		this.refCode = refCode;
		handler = new Handler();
	}
	/**
	 * send() builds a new instance each time because an AsyncTask can execute only once.
	 */
	class AddRefCodeAsync extends AsyncTask<Void, Void, String>{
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
		/**
		 * Runs on the background thread; the returned string is the raw JSON reply passed to
		 * onPostExecute.
		 */
		protected String callServer(Void... params) {
			return pushService
					.addRefCode(userId, groupId, token, nickName, memberId, refCode);
		}
		@SuppressWarnings("boxing")
		protected void handleResult(String jsonString) {
			super.onPostExecute(jsonString);
			LogUtils.info(" RefferCodeAsynckTask result:"+jsonString);
			// Trace with every reply being SEND_MSG_ERROR: counts 1 to 5 each post a resend after
			// 1000 ms, and count 6 (6 > 5) reports "sendError" instead, so there are at most five
			// resends.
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
				// Success needs both the top-level "action" and the "code" inside the "return"
				// object; the "return" text is what either listener receives.
				String action = JsonHelper.getString2(jsonString, "action");
				String data = JsonHelper.getString2(jsonString, "return");
				String code = JsonHelper.getString2(data, "code");
				Logger.log(tag, "return=" + data);
				Logger.log(tag, "return2=" + code);
				if(!TextUtils.isEmpty(action)){
					// Only action "add_ref_code" together with code "200" counts as success; any
					// other pair goes to the resend-or-error choice below.
					if(action.equals("add_ref_code") && code.equals("200")){
						if(successListener != null){
							successListener.onSuccess(data);
						}
					}else{
						if (jsonString.contains("SEND_MSG_ERROR")) {
							handler.postDelayed(retryRunnable, 1000);
						}else{
							if(errorListener != null){
								errorListener.onError(data);
							}
						}
					}
				}else{
					if (jsonString != null && jsonString.contains("SEND_MSG_ERROR")) {
						handler.postDelayed(retryRunnable, 1000);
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
	 * Instance field initializers run before the constructor body, so pushService is set before
	 * send() can be called.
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
	 * When offline, only a long toast appears and no task starts, so nothing reaches a listener
	 * from this call.
	 */
	public void send(){
		if(NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())){
			task = new AddRefCodeAsync();
			task.execute();
		}else{
			ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
		}
	}
	/**
	 * cancel(true) interrupts the background call, and AsyncTask then skips onPostExecute; a
	 * resend already posted to the handler stays queued.
	 */
	public void cancel(){
        if(task != null){
        	task.cancel(true);
        }
	}
}
