/*
 * Requests a group list through ApiClient.getGroupList with uid, token, groupId and extra, and
 * passes the reply's "return" payload to the success or error callback. send() starts a
 * GroupInfoRequestTask when the network is available and otherwise shows a toast. The reply is
 * checked on the main thread for action "get_group_list" and code "200". A reply containing
 * SEND_MSG_ERROR is resent one second later via resendRunnable on the Handler, until retryCount
 * exceeds five. A resend made while offline reports "sendError".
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

/**
 *群通讯录获取异步任务框架
 */
public class GroupInfoListTask {

	private String tag = "IMYJBGetGroupInfoListAsynckTask";
	private String uid;
	private String token;
	private String groupId;
	private String extra;

	private SuccessCallback successListener;
	private ErrorCallback errorListener;
	private ApiClient pushService = YjbApplication.getInstance().getBaiduPush();
	private GroupInfoRequestTask requestTask;
	/**
	 * Shared by every attempt of this instance, counts all replies, and is never reset.
	 */
	private int retryCount=0;
	private Handler handler;
	public GroupInfoListTask(String uid, String token, String groupId,
		String extra) {
		this.uid = uid;
		this.token = token;
		this.groupId = groupId;
		this.extra = extra;
		// Handler() attaches to the constructing thread's Looper, which must exist; resendRunnable
		// runs on that thread.
		this.handler=new Handler();
	}

	public void setSuccessListener(SuccessCallback successListener) {
		this.successListener = successListener;
	}

	public void setErrorListener(ErrorCallback errorListener) {
		this.errorListener = errorListener;
	}

	public void send() {
		if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
			requestTask = new GroupInfoRequestTask();
			requestTask.execute();
		} else
			ToastUtils.showLongToast(YjbApplication.getInstance(),
				R.string.net_error_tip);
	}

	/**
	 * Leaves any resend already posted to the handler pending, so a new request may still start
	 * after cancel().
	 */
	public void cancel() {
		if (null != requestTask) {
			requestTask.cancel(true);
		}

	}

	class GroupInfoRequestTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... paramArrayOfParams) {
			// Runs on the worker thread and returns the raw reply for onPostExecute.
			String jsonString = pushService.getGroupList(uid, token, groupId,
				extra);
			return jsonString;
		}

		@Override
		protected void onPostExecute(String jsonString) {
			handleResult(jsonString);
		}

		protected void handleResult(String jsonString) {
			super.onPostExecute(jsonString);
			
			LogUtils.info(" IMYJBGetGroupInfoListAsynckTask result:"+jsonString);

			retryCount++;
			
			// 重发并提示用户信息发送失败
			if (TextUtils.isEmpty(jsonString)
				|| !jsonString.contains("SEND_MSG_ERROR")) {

				// 获取action的服务类型用于业务逻辑的判断
				String action = JsonHelper.getString2(jsonString, "action");
				// An empty or null reply reaches this parsing step instead of the resend path.
				String returnStr = JsonHelper.getString2(jsonString, "return");
				String code = JsonHelper.getString2(returnStr, "code");
				Logger.log(tag, "return=" + returnStr);
				Logger.log(tag, "return2=" +code);
				// Only this action with code "200" is success; any other reply sends the "return"
				// payload to the error listener.
				if (!TextUtils.isEmpty(action) && action.equals("get_group_list")
					&& code.equals("200")) { // 业务逻辑成功
					if (null != successListener)
						successListener.onSuccess(returnStr);
				}  else {
					if(!TextUtils.isEmpty(jsonString) && jsonString.contains("SEND_MSG_ERROR")){
						handler.postDelayed(resendRunnable, 1 * 1000);
					}else {
						if(null!=errorListener)
							errorListener.onError(returnStr);
					}
				}
				} else {
					// With a fresh instance, the first SEND_MSG_ERROR reply sets retryCount to 1
					// and posts a resend. The sixth sets it to 6 and reports "sendError", so there
					// are at most five resends.
					if (retryCount > 5) {
						Logger.log(tag, "重发失败......提示用户信息发送失败");
						if (null != errorListener) {
							errorListener.onError("sendError");
						}
				} else
					handler.postDelayed(resendRunnable, 1 * 1000);
			}
		}

	}

	/**
	 * Each send() builds a new GroupInfoRequestTask, since an AsyncTask executes once. When
	 * offline, send() only shows a toast, so the check after it makes sure the error listener
	 * still hears "sendError".
	 */
	Runnable resendRunnable = new Runnable() {
		public void run() {
			LogUtils.info("resend msg...");
			send();
			if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance()) && errorListener != null) {
				errorListener.onError("sendError");
			}
		}
	};

	public interface SuccessCallback {
		public void onSuccess(String result);
	}

	public interface ErrorCallback {
		/**
		 * Receives the "return" payload of a failed reply, or "sendError".
		 */
		public void onError(String result);
	}
}
