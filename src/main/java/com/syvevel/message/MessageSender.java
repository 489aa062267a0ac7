package com.syvevel.message;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.json.JsonHelper;
import com.lorlario.im.EnCodeOrDecodeUtils;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.ThreadPoolUtils;

import app.crypto.Md5Utils;
import app.http.PostRequestUtils;
import com.log.Logger;

import org.json.JSONObject;

/**
 * Sends one chat message with a "send_message" request. Transport failures are retried, and the
 * outcome is reported through the two callbacks: the reply's "return" value on success,
 * "sendError" when every retry failed.
 */
public class MessageSender {

	private String logTag = "MessageSender";

	private SendTask sendTask;
	private SendSuccessCallback successCallback;
	private SendCallback callback;

	/**
	 * Counts every handled response, so the limit of 5 resends spans all sends of this instance.
	 */
	private int retryCount = 0;

	Runnable resendRunnable = new Runnable() {
		@Override
		public void run() {
			send();
		}
	};

	private String userId;
	private String recvId;
	private int type;
	private String content;
	private String image;
	private String realImage;
	private String msgType;
	private String width;
	private String length;
	private String extra;
	private String userInfo;
	private String phoneInfo;
	private String url;

	/**
	 * The int type is sent as "type" (1: one to one, 2: group) and the String msgType as
	 * "msg_type". url is the request path.
	 */
	public MessageSender(String userId, String recvId, int type, String content, String image,
			String realImage, String msgType, String width, String length, String extra,
			String userInfo, String phoneInfo, String url) {
		this.userId = userId;
		this.recvId = recvId;
		this.type = type;
		this.content = content;
		this.image = image;
		this.realImage = realImage;
		this.msgType = msgType;
		this.width = width;
		this.length = length;
		this.extra = extra;
		this.userInfo = userInfo;
		this.phoneInfo = phoneInfo;
		this.url = url;
	}

	public void setSuccessCallback(SendSuccessCallback successCallback) {
		this.successCallback = successCallback;
	}

	public void setCallback(SendCallback callback) {
		this.callback = callback;
	}

	public void send() {
		sendTask = new SendTask();
		sendTask.execute();
	}

	public void cancel() {
		if (sendTask != null) {
			sendTask.cancel(true);
		}
	}

	private String post() {
		String ret = PostRequestUtils.ERROR_MESSAGE;
		try {
			JSONObject dataJson = new JSONObject();
			dataJson.put("user_id", userId);
			dataJson.put("recv_id", recvId);
			dataJson.put("type", type);
			dataJson.put("content", EnCodeOrDecodeUtils.enCode(content));
			// Encoded as the receivers decode them: image for pictures, videos and emotions, real_image
			// for pictures, voices and videos.
			dataJson.put("image", "2".equals(msgType) || "4".equals(msgType) || "101".equals(msgType)
					? EnCodeOrDecodeUtils.enCode(image) : image);
			dataJson.put("real_image", "2".equals(msgType) || "3".equals(msgType) || "4".equals(msgType)
					? EnCodeOrDecodeUtils.enCode(realImage) : realImage);
			dataJson.put("msg_type", msgType);
			dataJson.put("width", width);
			dataJson.put("length", length);
			dataJson.put("extra", extra);
			dataJson.put("user_info", userInfo);
			String phone = YjbApplication.getInstance().getSpUtil().getPhoneInfo();
			dataJson.put("phone_info", phone);
			dataJson.put("md5_key", Md5Utils.md5(userInfo, phone, "MD5_SALT_PLACEHOLDER"));

			JSONObject reqJson = new JSONObject();
			reqJson.put("lorlario", dataJson);
			reqJson.put("action", "send_message");
			Logger.debug(logTag, "send_message jsonStr=" + reqJson.toString());
			ret = PostRequestUtils.postRelative(reqJson.toString(), url);
		} catch (Exception e) {
			Logger.debug(logTag, "send_message Exception:" + e.getMessage());
		}
		return ret;
	}

	class SendTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			return post();
		}

		@Override
		protected void onPostExecute(String result) {
			retryCount++;
			Logger.debug(logTag, "send_message result:" + result);
			if (result == null || result.contains(PostRequestUtils.ERROR_MESSAGE)) {
				if (retryCount > 5) {
					if (null != callback) {
						callback.onError("sendError");
					}
				} else {
					ThreadPoolUtils.submitQuietly(resendRunnable);
				}
				return;
			}
			String action = JsonHelper.getString2(result, "action");
			String returnInfo = JsonHelper.getString2(result, "return");
			// Fails unless the reply echoes "send_message" with code "200".
			if (TextUtils.isEmpty(action) || !action.equals("send_message")
					|| !"200".equals(JsonHelper.getString2(returnInfo, "code"))) {
				if (null != callback) {
					callback.onError(returnInfo);
				}
			} else if (null != successCallback) {
				successCallback.onSuccess(returnInfo);
			}
		}
	}

	public interface SendSuccessCallback {
		void onSuccess(String result);
	}

	public interface SendCallback {
		void onError(String result);
	}
}
