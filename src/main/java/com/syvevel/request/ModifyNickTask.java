/*
 * Asks the server to change a member's group nickname, passing an extra string, on a background
 * thread. The parsed reply goes to the success or error listener. send() starts a new
 * ModifyNickAsync when the network is up, and its result goes to handleResult. For SEND_MSG_ERROR
 * replies, handleResult resends by posting retryRunnable to the handler. Once a listener is given
 * a final result, the handler's pending messages are cleared and the field is set to null.
 * cancel() stops the running task and removes a queued resend.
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

import java.lang.ref.SoftReference;

public class ModifyNickTask{
	private ModifyNickAsync task;
	private String userId;
	private String groupId;
	private String token;
	private String nickName;
	private String memberId;
	private SuccessListener successListener;
	private ErrorListener errorListener;
	private String extra;
	/**
	 * Bound to the constructing thread's Looper; set to null after a listener receives a final
	 * result.
	 */
	private Handler handler;
	private String tag = "ModifyNickshowInGroupAsynck";
	/**
	 * Public, so callers can read how many results have arrived; it counts successes as well and
	 * is never reset.
	 */
	public int retryCount;
	/**
	 * Goes through send(). A resend while offline shows the toast and reports "sendError" to the
	 * error listener.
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
	public ModifyNickTask(String userId, String groupId, String token,String nickName,String memberId, String extra){
		this.userId = userId;
		this.groupId = groupId;
		this.token = token;
		this.nickName = nickName;
		this.memberId = memberId;
		this.extra = extra;
		handler = new Handler();
	}
	/**
	 * Each send() needs a new instance, since an AsyncTask runs only once.
	 */
	class ModifyNickAsync extends AsyncTask<Void, Void, String>{
		@Override
		protected String doInBackground(Void... params) {
			return callServer(params);
		}
		@Override
		protected void onPostExecute(String jsonString) {
			handleResult(jsonString);
		}
		protected String callServer(Void... params) {
			return pushService
					.modifyGroupNickName2(userId, groupId, token, nickName, memberId,extra);
		}
		@SuppressWarnings("boxing")
		protected void handleResult(String jsonString) {
			super.onPostExecute(jsonString);
			LogUtils.warnTagged(tag, "get_push jsonString="+jsonString);
			// With every reply being SEND_MSG_ERROR, counts 1 to 5 each post a resend after 1000
			// ms, and count 6 reports "sendError", giving five resends in total.
			retryCount++;
			if (!TextUtils.isEmpty(jsonString) && jsonString.contains("SEND_MSG_ERROR")) {
				if (retryCount > 5) {
					Logger.log(tag, "重发失败......提示用户信息发送失败");
					if(errorListener != null){
						if(handler != null){
							// Passing null removes every callback and message on this handler,
							// including a queued retryRunnable, before the error is reported.
							handler.removeCallbacksAndMessages(null);
							handler = null;
						}
						new SoftReference<ErrorListener>(errorListener).get().onError("sendError");
					}
				} else {
					handler.postDelayed(retryRunnable, 1000);
				}
			}else{
				String action = JsonHelper.getString2(jsonString, "action");
				String data = JsonHelper.getString2(jsonString, "return");
				Logger.log(tag, "return=" + data);
				// Success needs action "modify_group_nick_name" plus code "200" inside the
				// "return" object; writing "200".equals keeps a missing code on the error path.
				if (action.equals("modify_group_nick_name") && "200".equals(JsonHelper.getString2(data, "code"))) {
					if(successListener != null){
						handler.removeCallbacksAndMessages(null);
						handler = null;
						// The listener gets the "return" text, not the whole reply.
						new SoftReference<SuccessListener>(successListener).get().onSuccess(data);
					}
				}else{
					if(errorListener != null){
						if(handler != null){
							handler.removeCallbacksAndMessages(null);
							handler = null;
						}
						// Every other reply is reported with the "return" text as parsed by
						// JsonHelper.
						new SoftReference<ErrorListener>(errorListener).get().onError(data);
					}
				}
			}
		}
	}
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
			task = new ModifyNickAsync();
			task.execute();
		}else{
			ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
		}
	}
	/**
	 * Removing retryRunnable keeps an already-posted resend from starting a new task after the
	 * caller cancels. The null check covers a handler that was dropped after a final result.
	 */
	public void cancel(){
        if(task != null){
        	task.cancel(true);
        }
        if(handler != null){
        	handler.removeCallbacks(retryRunnable);
        }
	}
}
