/*
 * Sends an add-advertisement request with ten string parameters, including a pay password, a pay
 * type, an amount and a key, and passes the reply on. execute() builds a CardAddadvRequest, wraps
 * it in a SoftReference, and attaches callbacks and sends only when that reference yields the
 * request. Both callbacks capture the final local task, forward the reply to the listener if set,
 * then cancel it. There is no stop(), so release happens only inside the callbacks.
 */
package com.syvevel.im.Presenter.Im.request;

import com.syvevel.im.Presenter.Im.action.CardAddAdvCommand;
import com.syvevel.request2.CardAddadvRequest;
import com.log.Logger;

import java.lang.ref.SoftReference;

public class CardAddAdPresenter implements CardAddAdvCommand {

	/**
	 * This static tag is shared by every instance. The log messages also repeat the class name in
	 * their text.
	 */
	private final static String TAG = "CardAddadvimpl";

	// SuccessCallback
	private SuccessCallback successListener;
	public void setSuccessListener(SuccessCallback successCallback) {
		this.successListener = successCallback;
	}
	public interface SuccessCallback {
		void onSuccess(String re);
	}

	// ErrorCallback
	private ErrorCallback errorListener;
	public void setErrorListener(ErrorCallback errorCallback) {
		this.errorListener = errorCallback;
	}
	public interface ErrorCallback {
		void onError(String error);
	}

	// 请求参数
	private String userInfo;
	private String userId;
	private String payPass;
	private String extraParam;
	private String title;
	private String urlType;
	private String url;
	private String payType;
	private String total;
	private String key;

	// 构造函数，初始化请求参数
	public CardAddAdPresenter(String userInfo,
	                                      String userId,
	                                      String payPass,
	                                      String extraParam,
	                                      String title,
	                                      String urlType,
	                                      String url,
	                                      String payType,
	                                      String total,
	                                      String key) {
		// Assignments are by name, so their order here does not matter. The constructor's
		// parameter order is what execute() passes to CardAddadvRequest, with payPass third and
		// extraParam fourth.
		this.userInfo = userInfo;
		this.userId = userId;
		this.extraParam = extraParam;
		this.payPass = payPass;
		this.title = title;
		this.urlType = urlType;
		this.url = url;
		this.payType = payType;
		this.total = total;
		this.key = key;
	}

	@Override
	public void execute() {
		final CardAddadvRequest task =
			new CardAddadvRequest(userInfo, userId, payPass, extraParam, title, urlType, url, payType, total, key);
		// The soft reference points at the same object that task holds strongly, so get() returns
		// that object at this point.
		SoftReference<CardAddadvRequest> requestRef = new SoftReference<>(task);

		if (requestRef != null && requestRef.get() != null) {
			task.setSuccessCallback(new CardAddadvRequest.SuccessCallback() {
				@Override
				public void onSuccess(String re) {
					try {
						Logger.log(TAG, "CardAddadvimpl onSuccess------------》model回调获取数据" + re);
						if (successListener != null) successListener.onSuccess(re);
						// The request is cancelled only after the listener has seen the response.
						task.cancel();
					} catch (Exception e) {
						Logger.log(TAG, e.toString());
						// When the listener throws, the request is cancelled through the captured
						// task. requestRef is checked only for null here.
						if (requestRef != null) task.cancel();
					}
				}
			});

			task.setErrorCallback(new CardAddadvRequest.ErrorCallback() {
				@Override
				public void onError(String error) {
					try {
						Logger.log(TAG, "CardAddadvimpl onError------------》model回调获取数据" + error);
						if (errorListener != null) errorListener.onError(error);
						task.cancel();
					} catch (Exception e) {
						Logger.log(TAG, e.toString());
						if (requestRef != null) task.cancel();
					}
				}
			});

			// Sending happens inside the guarded block, after both callbacks are attached.
			task.send();
		}
	}
}
