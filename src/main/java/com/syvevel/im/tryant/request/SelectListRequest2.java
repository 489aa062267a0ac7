/*
 * Asks the server for a filtered list with a get_select_list call and hands the result to optional
 * listeners. It passes the selection type and value and the firstrow and listrows strings
 * unchanged. send() checks connectivity and runs a SendTask, whose background step posts the JSON
 * body and whose main-thread step decides between a delayed resend, success or error. Resends go
 * through a handler owned by the instance, and retryCount limits them across all sends of the
 * instance.
 */
package com.syvevel.im.tryant.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.syvevel.im.YjbApplication;
import com.json.JsonHelper;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.tryant.util.ProtocolUtil;

import com.log.Logger;

import java.lang.ref.SoftReference;

import org.json.JSONObject;

/**
 * 按条件查询列表请求
 */
public class SelectListRequest2 {

	private final static String TAG = SelectListRequest2.class.getSimpleName();
	/**
	 * Request action; the reply must echo it for onSuccess to fire.
	 */
	private final static String ACTION = "get_select_list";

	private String username;
	private String selType;
	private String selValue;
	private String firstRow;
	private String listRows;
	private String userInfo;
	private String phoneInfo;
	private String url;

	private SuccessListener successListener;
	private ErrorListener errorListener;
	private SendTask task;

	/**
	 * Created on the constructing thread's Looper, which is where resends and their send() calls
	 * run.
	 */
	private Handler handler;

	/**
	 * Increments once per handled reply and is never reset.
	 */
	public int retryCount;

	/**
	 * Queued by handleResult; send() inside builds a fresh task each time.
	 */
	Runnable resendRunnable = new Runnable()
	{
		public void run()
		{
			//重发
			Log.i(TAG, "resend msg...");
			send();
		}
	};

	public SelectListRequest2(String username, String selType, String selValue,
			String firstRow, String listRows, String userInfo,
			String phoneInfo, String url) {

		this.username = username;
		this.selType = selType;
		this.selValue = selValue;
		this.firstRow = firstRow;
		this.listRows = listRows;
		this.userInfo = userInfo;
		this.phoneInfo = phoneInfo;
		this.url = url;

		handler = new Handler(); //创建Handler
	}

	public void setSuccessListener(SuccessListener successListener) {
		this.successListener = successListener;
	}

	public void setErrorListener(ErrorListener errorListener) {
		this.errorListener = errorListener;
	}

	/**
	 * No network means an immediate "noNetwork" error and no retry.
	 */
	public void send() {
		if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
			task = new SendTask();
			task.execute();
		} else {
			if (errorListener != null) {
				//错误回调用 软应用
				SoftReference<ErrorListener> softRefLis = new SoftReference<ErrorListener>(errorListener);
				softRefLis.get().onError("noNetwork");
			}
		}
	}

	/**
	 * Dropping the handler's callbacks prevents a pending resend from firing after cancel.
	 */
	public void cancel() {
		if (task != null) {
			task.cancel(true);
		}

		if(handler!=null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}

	class SendTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... args) {
			return buildRequest(args);
		}

		@Override
		protected void onPostExecute(String result) {
			handleResult(result);
		}

		protected String buildRequest(Void... args) {
			return buildSelectRequest(username, selType, selValue, firstRow, listRows, userInfo, phoneInfo, url);
		}

		protected void handleResult(String result) {
			super.onPostExecute(result);
			retryCount++;
			if (!TextUtils.isEmpty(result)) {
				int code = JsonHelper.getNestedInt(result, "return", "code");
				Logger.log(TAG, "code=" + String.valueOf(code));

				// Transient cases: code -1, host lookup failure, MySQL text, or no "action" in the
				// reply. The local "Send Message Error!" marker falls under the last one.
				boolean needResend = code == -1
						|| result.equals("No address associated with hostname") || result.contains("MySQL")
						|| !result.contains("action") || result.contains("Send Message Error!");
				//如果重试超过5次，提醒用户发送没有成功
				if (5 < retryCount && needResend) {
					Logger.log(TAG, "重发失败.......提示用户信息发送失败");
					if (errorListener != null) {
						if(handler != null) {
							handler.removeCallbacksAndMessages(null);
							handler = null;
						}

						//错误回调用 软应用
						SoftReference<ErrorListener> softRefLis = new SoftReference<ErrorListener>(errorListener);
						softRefLis.get().onError("sendError");
					}
					return;
				} else if (code == -1) {
					//重发
					handler.postDelayed(resendRunnable, 1000);
					return;
				} else if (result.equals("No address associated with hostname") || result.contains("MySQL")) {
					//重发
					handler.postDelayed(resendRunnable, 1000);
					return;
				} else if (!result.contains("action")) {
					//重发
					handler.postDelayed(resendRunnable, 1000);
					return;
				} else if (result.contains("Send Message Error!")) {
					//重发
					handler.postDelayed(resendRunnable, 1000);
					return;
				}
			}

			// Also reached when the result is empty, since the retry checks only run for non-empty
			// text.
			String action = JsonHelper.getStringField(result, "action");
			String returnStr = JsonHelper.getStringField(result, "return");
			Logger.log(TAG, "return=" + returnStr);
			// The list data is passed on as the return object's string only when the action
			// matches and the code is "200".
			if (action.equals(ACTION) && "200".equals(JsonHelper.getStringField(returnStr, "code"))) {
				if (successListener != null) {
					if(handler != null) {
						handler.removeCallbacksAndMessages(null);
						handler = null;
					}

					//成功回调用 软应用
					SoftReference<SuccessListener> softRefSuss = new SoftReference<SuccessListener>(successListener);
					softRefSuss.get().onSuccess(returnStr);
				}
			} else {
				// A final non-success reply is reported once, with the return string, and is not
				// retried.
				if (errorListener != null) {
					if(handler != null) {
						handler.removeCallbacksAndMessages(null);
						handler = null;
					}

					//错误回调用 软应用
					SoftReference<ErrorListener> softRefLis = new SoftReference<ErrorListener>(errorListener);
					softRefLis.get().onError(returnStr);
				}
			}

		}

	}

	/**
	 * Sends {"action": ACTION, "lorlario": {...}} synchronously. A thrown exception is turned into
	 * "Send Message Error!", which triggers a resend.
	 */
	private String buildSelectRequest(String username, String selType, String selValue,
			   String firstRow, String listRows, String userInfo, String phoneInfo, String url) {

		JSONObject json = new JSONObject();

		String response = null;
		try {

			json.put("username", username);
			json.put("sel_type", selType);
			json.put("sel_value", selValue);
			// firstRow and listRows are sent as given, with no range check here.
			json.put("firstrow", firstRow);
			json.put("listrows", listRows);
			json.put("user_info", userInfo);
			json.put("phone_info", phoneInfo);
			// The key covers only userInfo, phoneInfo and a fixed string, not the selection
			// fields.
			json.put("md5_key", ProtocolUtil.md5Of3(userInfo, phoneInfo, "MD5_SALT_PLACEHOLDER"));
			JSONObject params = new JSONObject();
			params.put("action", ACTION);
			params.put("lorlario", json);
			Logger.log(TAG, ACTION + " String=" + params.toString());
			Logger.log(TAG, ACTION + " url=" + url);

			response = ProtocolUtil.requestAndDecode(params.toString(), url);


		} catch (Exception e) {
			e.printStackTrace();
			Logger.log(TAG, ACTION + " msg Exception" + e.getMessage());
			response = "Send Message Error!";
		}
		return response;
	}

	/**
	 * Gets the return object text of a successful reply.
	 */
	public interface SuccessListener {
		void onSuccess(String response);
	}

	/**
	 * Gets "noNetwork", "sendError", or the server's return string.
	 */
	public interface ErrorListener {
		void onError(String errorCode);
	}

}
