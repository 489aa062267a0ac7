/*
 * Submits a gold recharge (set_recharge_gold) for a user with an amount and pay password, and
 * reports the outcome once to a callback. send() checks connectivity and starts a
 * RechargeGoldTask. Its background step builds and posts the request in postRequest, and its
 * UI-thread step parses the reply. Unlike the list and rate requests, handleResponse never
 * schedules a resend: a send failure goes straight to the error listener as "sendError". cancel()
 * interrupts the task and clears the handler.
 */
package com.syvevel.im.tryant.request;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.log.Logger;
import com.syvevel.im.YjbApplication;
import com.json.JsonHelper;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.tryant.util.ProtocolUtil;

import java.lang.ref.SoftReference;

import org.json.JSONObject;

/**
 * 金币充值请求（set_recharge_gold）
 * 请求：用户名、金额、支付密码
 */
public class RechargeGoldRequest {
	private static final String tag=RechargeGoldRequest.class.getSimpleName();
	private static final String action="set_recharge_gold";
	private String username,goldAmount,payPassword,userInfo,phoneInfo,url;
	private RechargeGoldTask task;
	/**
	 * Created on the constructing thread, which must have a Looper. Cleared by cancel() and before
	 * any callback.
	 */
	private Handler handler;
	private SuccessListener successListener;
	private ErrorListener errorListener;

	public RechargeGoldRequest(String username, String goldAmount, String payPassword, String userInfo, String phoneInfo, String url){
		this.username=username;
		this.goldAmount=goldAmount;
		this.payPassword=payPassword;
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
	 * Starts one background task per call. Without a network, the error listener hears "noNetwork"
	 * right away, and no request is built.
	 */
	public void send(){
		if(NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
			task = new RechargeGoldTask();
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
	 * rqtime is the current time in milliseconds, taken once per call and used both as req_time
	 * and as an input to md5_key, so the two always match within a request. The pay password goes
	 * through ProtocolUtil.md5 and is not placed in the body as entered.
	 */
	private String postRequest(final String username,final String goldAmount,final String payPassword, final String userInfo, final String phoneInfo, final String url) {
		new StringBuilder();
		String stat="";
		JSONObject lorlario = new JSONObject();
		String rqtime = String.valueOf(System.currentTimeMillis());
		try {
			lorlario.put("username",username);
			lorlario.put("gold_amt",goldAmount);
			lorlario.put("paypass", ProtocolUtil.md5(payPassword));
			lorlario.put("user_info",userInfo);
			lorlario.put("phone_info",phoneInfo);
			lorlario.put("req_time",rqtime);
			lorlario.put("md5_key", ProtocolUtil.md5Of4(userInfo, phoneInfo, "MD5_SALT_PLACEHOLDER", rqtime));
			JSONObject json = new JSONObject();
			json.put("action",action);
			json.put("lorlario", lorlario);
			Logger.debug(tag,"set_recharge_gold url="+url);
			// If anything above throws, the method returns the "Send Message Error!" marker
			// instead of propagating the exception.
			stat = ProtocolUtil.requestAndDecode(json.toString(), url);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.debug(tag,"set_recharge_gold msg Exception"+e.getMessage());
			stat="Send Message Error!";
		}

		return stat;
	}

	class RechargeGoldTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			return requestInBackground(params);

		}

		@Override
		protected void onPostExecute(String result) {
			handleResponse(result);
		}

		protected String requestInBackground(Void... params) {
			return postRequest(username,goldAmount,payPassword,userInfo,phoneInfo,url);
		}

		protected void handleResponse(String result) {
			super.onPostExecute(result);
			// Only the postRequest failure marker is handled here. An empty result, or any other
			// text, falls through to parsing.
			if (!TextUtils.isEmpty(result)) {
				if (result.contains("Send Message Error!")) {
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
			}
			// A reply counts as success only when its action is set_recharge_gold and its "return"
			// code is "200". Every other reply reaches the error listener with the "return"
			// string, and no attempt is repeated.
			String jsonAction=JsonHelper.getStringField(result,"action");
			String jsonReturn=JsonHelper.getStringField(result,"return");
			Logger.debug(tag,"return="+jsonReturn);
			if(jsonAction.equals(action)){
				String result_code= JsonHelper.getStringField(jsonReturn,"code");
				if("200".equals(result_code)){
					if(successListener!=null){
						// Clearing the handler before the callback leaves nothing queued to run
						// after the result is delivered.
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
	 * When run, calls send() again, which re-checks the network and starts a new task with a fresh
	 * req_time.
	 */
	Runnable retryRunnable=new Runnable() {

		@Override
		public void run() {
			Logger.debug(tag, "resend msg...");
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
