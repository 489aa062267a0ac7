/*
 * Sends one card message to the server as an add_card_message request and reports the outcome to
 * optional success and error listeners. send() checks connectivity and starts a CardSendTask,
 * whose background step posts the request through buildAndPostCardRequest and whose UI-thread step
 * hands the reply to handleCardResult. A reply containing the SEND_MSG_ERROR marker is retried
 * through resendRunnable one second later, counted in retryCount, until the count passes five; any
 * other reply is parsed and sent to exactly one listener. Listeners should be set before send() so
 * the first result can reach them.
 */
package com.syvevel.message;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.json.JsonHelper;
import com.lorlario.im.EnCodeOrDecodeUtils;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils;

import app.crypto.Md5Utils;
import app.http.PostRequestUtils;
import com.log.Logger;

import org.json.JSONObject;

public class CardMessageSender {

	private String content;
	private String spareTextS;
	private String spareTextT;

	private CardSendTask sendTask;
	private CardSendSuccessListener successListener;
	private CardSendErrorListener errorListener;

	private String logTag = "IMYJBsendCardMesageAsynckTask";

	/**
	 * Shared by every attempt of this instance and incremented on each handled result, success
	 * included; handleCardResult compares it against five.
	 */
	private int retryCount = 0;

	/**
	 * Re-enters send(), so each retry checks connectivity again; when offline it only shows the
	 * toast and neither listener is called.
	 */
	Runnable resendRunnable = new Runnable() {
		@Override
		public void run() {
			LogUtils.info("resend msg...");
			send();
		}
	};

	private ApiClient pushClient;

	private String userId;
	private String recvId;
	private int msgType;
	private String content1;
	private String imageUrl;
	private String realImageUrl;
	private String msgKind;
	private String userInfo;
	private String spareExtra;
	private String encryptKey;

	public CardMessageSender(String userId, String recvId, int type,
			String text,String image,String realImage,String msgType,String userInfo,
			String spareExtra,String encryptKey) {
		this.pushClient = YjbApplication.getInstance().getBaiduPush();

		this.userId = userId;
		this.recvId = recvId;
		this.msgType = type;
		this.content1 = text;
		this.imageUrl = image;
		this.realImageUrl=realImage;
		this.msgKind = msgType;
		this.userInfo = userInfo;
		this.spareExtra = spareExtra;
		this.encryptKey=encryptKey;
	}

	public void setSuccessListener(CardSendSuccessListener listener) {
		successListener = listener;
	}

	public void setErrorListener(CardSendErrorListener listener) {
		errorListener = listener;
	}

	/**
	 * Each call creates a fresh CardSendTask because an AsyncTask can be executed only once;
	 * sendTask keeps the latest one so cancelSend() can reach it.
	 */
	public void send() {

		if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
			sendTask = new CardSendTask();
			sendTask.execute();
		} else {
			ToastUtils.showLongToast(YjbApplication.getInstance(),
					R.string.net_error_tip);
		}

	}

	public void cancelSend() {
		if (sendTask != null) {
			sendTask.cancel(true);
		}
	}

	/**
	 * Returns the raw server reply, or the string SEND_MSG_ERROR when building or posting throws;
	 * callers detect failure by looking for that marker inside the result.
	 */
	private String buildAndPostCardRequest(String userId, String recvId, int type,
			String text,String image,String sourceImage,String msgType,String userInfo,
			String spareExtra,String encryptKey) {

		String ret = "SEND_MSG_ERROR";
		try {

			JSONObject dataJson = new JSONObject();
			dataJson.put("user_id", userId);
			dataJson.put("recv_id", recvId);
			dataJson.put("type", type);
			// Only the text is encoded before sending; the image fields go out as given.
			dataJson.put("content", EnCodeOrDecodeUtils.enCode(text));
			dataJson.put("image", image);
			dataJson.put("real_image", sourceImage);
			dataJson.put("msg_type", msgType);
			dataJson.put("user_info", userInfo);
			dataJson.put("phone_info", YjbApplication.getInstance().getSpUtil().getPhoneInfo());
			// The signature input and the phone_info field both read the stored phone info, so
			// they stay consistent with each other.
			String md5Key = Md5Utils.md5(userInfo, YjbApplication.getInstance().getSpUtil().getPhoneInfo(),
					"MD5_SALT_PLACEHOLDER");
			dataJson.put("md5_key", md5Key);

			// The payload is nested under the lorlario key beside the action name, which
			// handleCardResult later expects to be echoed back.
			JSONObject reqSJson = new JSONObject();
			reqSJson.put("lorlario", dataJson);
			reqSJson.put("action", "add_card_message");

			Logger.debug(logTag, "add_card_message jsonStr=" + reqSJson.toString());
			ret = PostRequestUtils.postRelative(reqSJson.toString(),
					encryptKey);

		} catch (Exception e) {
			e.printStackTrace();
			ret = "SEND_MSG_ERROR";
			Logger.debug(logTag, "add_card_message Exception:"+e.getMessage());
		}
		return ret;
	}

	class CardSendTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			return sendCardRemote();
		}


		@Override
		protected void onPostExecute(String result) {
			handleCardResult(result);
		}

		protected String sendCardRemote() {


			return buildAndPostCardRequest(userId, recvId, msgType,
					content1,imageUrl,realImageUrl,msgKind,userInfo,spareExtra,encryptKey);
		}

		/**
		 * Runs on the UI thread after the background post. Example: a marker reply on the first
		 * attempt makes retryCount 1 and schedules a resend; the sixth such reply makes it 6,
		 * which passes five, so errorListener gets sendError and nothing more is scheduled, giving
		 * at most six attempts.
		 */
		protected void handleCardResult(String result) {
			super.onPostExecute(result);
			LogUtils.info(" im_sendMsg result:" + result);
			retryCount++;
			Logger.debug(logTag, " im_sendcARDMsg result:" + result);
			if (result != null && result.contains("SEND_MSG_ERROR")) {
				if (retryCount > 5) {
					Logger.debug(logTag, "重发失败......提示用户信息发送失败");
					Logger.debug(logTag, "重发失败......提示用户信息发送失败null!=mError"
							+ (null != errorListener));
					if (null != errorListener) {
						errorListener.onSendError("sendError");
					}
				} else {
					// The Handler is created here on the UI thread, so resendRunnable, and with it
					// the next send(), runs there after 1000 ms.
					new Handler().postDelayed(resendRunnable, 1000);
				}
			} else {
				String action = JsonHelper.getString2(result, "action");
				String returnInfo = JsonHelper.getString2(result, "return");
				String return2 = JsonHelper.getString2(returnInfo, "code");
				Logger.debug(logTag, "return=" + returnInfo);
				Logger.debug(logTag, "return2=" + return2);
				// Success needs both the echoed action add_card_message and code 200 inside the
				// return object; any other reply goes to errorListener with the return object as a
				// string.
				if (TextUtils.isEmpty(action) || !action.equals("add_card_message")
						|| !return2.equals("200")) {

					if (null != errorListener) {
						errorListener.onSendError(returnInfo);
					}
				} else {

					if (null != successListener) {
						successListener.onSendSuccess(returnInfo);
					}
				}
			}
		}
	}

	public interface CardSendSuccessListener {
		void onSendSuccess(String result);
	}

	public interface CardSendErrorListener {
		void onSendError(String reason);
	}
}
