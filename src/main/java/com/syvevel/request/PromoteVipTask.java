/*
 * Sends a VIP promotion request for a group member, including an extra string and a VIP level, to
 * the server on a background thread. The outcome goes to success or error listeners. send() checks
 * connectivity and starts a new PromoteVipAsync, and handleResult parses its reply on the main
 * thread. Only replies containing SEND_MSG_ERROR are resent, through retryRunnable on the handler.
 * Every other reply ends in exactly one listener call when that listener is set.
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

public class PromoteVipTask{
	private PromoteVipAsync task;
	private String userId;
	private String groupId;
	private String token;
	private String nickName;
	private String memberId;
	private SuccessListener successListener;
	private ErrorListener errorListener;
	private String extra;
    private String vipLevel;
	/**
	 * Tied to the Looper of the constructing thread, where resends then run.
	 */
	private Handler handler;
	private String tag = "PromoteVipAsync";
	/**
	 * Public, so callers can read it; it counts every result, successes too, and is never reset.
	 */
	public int retryCount;
	/**
	 * Resends via send(). When offline, the toast appears and "sendError" is reported.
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
	public PromoteVipTask(String userId, String groupId, String token,String nickName,String memberId, String extra,String vipLevel){
		this.userId = userId;
		this.groupId = groupId;
		this.token = token;
		this.nickName = nickName;
		this.memberId = memberId;
		this.extra = extra;
        this.vipLevel = vipLevel;
		handler = new Handler();
	}
	/**
	 * send() builds a new instance each time, since an AsyncTask runs only once.
	 */
	class PromoteVipAsync extends AsyncTask<Void, Void, String>{
		@Override
		protected String doInBackground(Void... params) {
			return callServer(params);
		}
		@Override
		protected void onPostExecute(String jsonString) {
			handleResult(jsonString);
		}
		/**
		 * Runs on the background thread and returns the raw JSON reply.
		 */
		protected String callServer(Void... params) {
			return pushService
					.promoteVip(userId, groupId, token, nickName, memberId, extra, vipLevel);
		}
		@SuppressWarnings("boxing")
		protected void handleResult(String jsonString) {
			super.onPostExecute(jsonString);
			Logger.log(tag, " jsonString="+jsonString);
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
				// Success needs action "promote_vip" and code "200" inside the "return" object;
				// the listener gets that "return" text.
				if (action.equals("promote_vip") && "200".equals(JsonHelper.getString2(data, "code"))) {
					if(successListener != null){
						successListener.onSuccess(data);
					}
				}else{
					// Any other reply goes straight to the error listener with the "return" text,
					// with no resend attempt.
					if(errorListener != null){
						errorListener.onError(data);
					}
				}
			}
		}
	}
	/**
	 * Initialized before the constructor body runs, so the client exists before send().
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
			task = new PromoteVipAsync();
			task.execute();
		}else{
			ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
		}
	}
	/**
	 * cancel(true) interrupts the call, and AsyncTask then skips onPostExecute; a resend already
	 * posted to the handler stays queued.
	 */
	public void cancel(){
        if(task != null){
        	task.cancel(true);
        }
	}
}
