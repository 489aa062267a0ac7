/*
 * Asks the server for a rate percentage (get_rate_percent) using only the user and phone info, and
 * passes the server's "return" object as a string to a success or error callback. send() checks
 * the network and starts a RatePercentTask. postRequest builds and posts the JSON off the UI
 * thread, and handleResponse, on the UI thread, either schedules retryRunnable one second later or
 * delivers a final outcome. retryCount and handler are the shared state that bounds resends and
 * stops them.
 */
package com.syvevel.im.tryant.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.log.Logger;
import com.syvevel.im.YjbApplication;
import com.json.JsonHelper;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.tryant.util.ProtocolUtil;

import java.lang.ref.SoftReference;

import org.json.JSONObject;

/**
 * 获取比率请求（get_rate_percent）
 * 请求失败时每隔一秒重发，超过五次后提示发送失败
 */
public class RatePercentRequest {
	private SuccessListener successListener;
	private ErrorListener errorListener;
	/**
	 * Public counter of handled responses. Nothing here resets it, so resends across repeated
	 * send() calls on one object share the same limit.
	 */
	public int retryCount;
	private static final String tag=RatePercentRequest.class.getSimpleName();
	private static final String action="get_rate_percent";
	private String userInfo,phoneInfo,url;
	private RatePercentTask task;
	/**
	 * Bound to the Looper of the thread that runs the constructor, which is where retryRunnable
	 * later runs. It becomes null after cancel() or after a final callback.
	 */
	private Handler handler;

	public RatePercentRequest(String userInfo, String phoneInfo, String url){
		this.userInfo=userInfo;
		this.phoneInfo=phoneInfo;
		this.url=url;
		handler=new Handler();
	}

	public void setSuccessListener(SuccessListener successListener){
		this.successListener=successListener;
	}
	public void setErrorListener(ErrorListener errorListener){
		this.errorListener=errorListener;
	}

	/**
	 * Each call creates a fresh task and replaces the task field, so cancel() only reaches the
	 * most recent one. Without a network, "noNetwork" is reported synchronously.
	 */
	public void send(){
		if(NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
			task = new RatePercentTask();
			task.execute();
		}
		else {
			if (errorListener != null) {
				SoftReference<ErrorListener> softReference=new SoftReference<ErrorListener>(errorListener);
				ErrorListener listener=softReference.get();
				listener.onError("noNetwork");
			}
		}
	}

	/**
	 * Also removes a resend that is waiting on handler, so stopping here prevents any further
	 * traffic.
	 */
	public void cancel(){
		if(task!=null){
			task.cancel(true);
		}
		if(handler!=null){
			handler.removeCallbacksAndMessages(null);
			handler=null;
		}
	}
	/**
	 * Executed on the background thread. The body holds only user_info, phone_info and an md5_key
	 * built from both plus a fixed salt. Exceptions are swallowed and replaced by the "Send
	 * Message Error!" marker.
	 */
	private String postRequest(final String userInfo, final String phoneInfo,final String url) {
		String stat="";
		JSONObject lorlario = new JSONObject();

		try {
			lorlario.put("user_info",userInfo);
			lorlario.put("phone_info", phoneInfo);
			lorlario.put("md5_key", ProtocolUtil.md5Of3(userInfo, phoneInfo, "MD5_SALT_PLACEHOLDER"));

			JSONObject json = new JSONObject();
			json.put("action",action);
			json.put("lorlario", lorlario);
			Logger.debug(tag,"get_rate_percent String="+json.toString());
			Logger.debug(tag,"get_rate_percent url="+url);
			stat = ProtocolUtil.requestAndDecode(json.toString(), url);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.debug(tag,"get_rate_percent msg Exception"+e.getMessage());
			stat="Send Message Error!";
		}

		return stat;
	}

	class RatePercentTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			return requestInBackground(params);

		}

		@Override
		protected void onPostExecute(String result) {
			handleResponse(result);
		}

		protected String requestInBackground(Void... params) {
			return postRequest(userInfo,phoneInfo,url);
		}

		protected void handleResponse(String result) {
			super.onPostExecute(result);
			// Incremented for every response, successful or not. A response that needs resending
			// is retried while retryCount is 1 to 5 and turns into "sendError" at 6.
			retryCount++;
			if (!TextUtils.isEmpty(result)) {
				int curretnCode = JsonHelper.getNestedInt(result, "return", "code");
				Logger.debug(tag,"code=" + String.valueOf(curretnCode));
				boolean needResend = -1 == curretnCode
						|| result.equals("No address associated with hostname") || result.contains("MySQL")
						|| !result.contains("action") || result.contains("Send Message Error!");
				// This check runs before the individual resend checks, so once the limit is
				// passed, a failing response is reported instead of being resent; if no error
				// listener is set, it is silently dropped.
				if (5 < retryCount && needResend) {
					Logger.debug(tag,"重发失败.......提示用户信息发送失败");
					if(errorListener!=null){
						if(handler!=null){
							handler.removeCallbacksAndMessages(null);
							handler=null;
						}
						SoftReference<ErrorListener> softReference=new SoftReference<ErrorListener>(errorListener);
						ErrorListener listener=softReference.get();
						listener.onError("sendError");
					}
					return;
				}
				if (-1 == curretnCode) {
					handler.postDelayed(retryRunnable, 1000);
					return;
				}
				if (result.equals("No address associated with hostname") || result.contains("MySQL")) {
					handler.postDelayed(retryRunnable, 1000);
					return;
				}
				if (!result.contains("action")) {
					handler.postDelayed(retryRunnable, 1000);
					return;
				}
				if (result.contains("Send Message Error!")) {
					handler.postDelayed(retryRunnable, 1000);
					return;
				}
			}
			// Parses the reply's "action" and "return" fields. A code of "200" inside "return" is
			// success, and any other code, or a different action, is an error that carries the raw
			// "return" string.
			String jsonAction=JsonHelper.getStringField(result,"action");
			String jsonReturn=JsonHelper.getStringField(result,"return");
			Logger.debug(tag,"return="+jsonReturn);
			if(jsonAction.equals(action)){
				String result_code= JsonHelper.getStringField(jsonReturn,"code");
				if("200".equals(result_code)){
					if(successListener!=null){
						// Stopping the handler first means no resend can follow a delivered
						// result.
						if(handler!=null){
							handler.removeCallbacksAndMessages(null);
							handler=null;
						}
						SoftReference<SuccessListener> softReference=new SoftReference<SuccessListener>(successListener);
						SuccessListener listener=softReference.get();
						listener.onSuccess(jsonReturn);
					}
				}else{
					if(errorListener!=null){
						if(handler!=null){
							handler.removeCallbacksAndMessages(null);
							handler=null;
						}
						SoftReference<ErrorListener> softReference=new SoftReference<ErrorListener>(errorListener);
						ErrorListener listener=softReference.get();
						listener.onError(jsonReturn);
					}
				}
			}else{
				if(errorListener!=null){
					if(handler!=null){
						handler.removeCallbacksAndMessages(null);
						handler=null;
					}
					SoftReference<ErrorListener> softReference=new SoftReference<ErrorListener>(errorListener);
					ErrorListener listener=softReference.get();
					listener.onError(jsonReturn);
				}
			}
		}

	}

	/**
	 * Runs on handler's thread after the one-second delay and calls send() again.
	 */
	Runnable retryRunnable=new Runnable() {

		@Override
		public void run() {
			Log.i(tag, "resend msg...");
			send();
		}
	};

	public interface SuccessListener{
		public void onSuccess(String message);
	}

	public interface ErrorListener{
		public void onError(String message);
	}
}
