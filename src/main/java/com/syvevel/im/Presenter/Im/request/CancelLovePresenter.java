/*
 * Sends one cancel-like request built from five string parts and passes the reply to optional
 * listeners. execute() creates a CancelLoveRequest, registers success and error handlers, then
 * sends it. Each handler logs the payload, forwards it if a listener is set, and calls
 * cancelRequest(). If the listener throws, the catch path logs the exception and still cancels.
 */
package com.syvevel.im.Presenter.Im.request;

import com.syvevel.im.Presenter.Im.action.CancelLoveCommand;
import com.syvevel.request.CancelLoveRequest;
import com.log.Logger;

/**
 * 取消喜欢请求的 Presenter。
 */
public class CancelLovePresenter implements CancelLoveCommand {

	private String tag = "CancleLoveimpl";
	private String requestPart1;
	private String requestPart2;
	private String requestPart3;
	private String requestPart4;
	private String requestPart5;

	/**
	 * 成功回调接口
	 */
	public interface SuccessCallback {
		void onSuccess(String response);
	}

	private SuccessCallback successListener;

	/**
	 * 错误回调接口
	 */
	public interface ErrorCallback {
		void onError(String error);
	}

	private ErrorCallback errorListener;

	/**
	 * 构造函数，传入请求参数
	 */
	public CancelLovePresenter(String part1, String part2, String part3, String part4, String part5) {
		this.requestPart1 = part1;
		this.requestPart2 = part2;
		this.requestPart3 = part3;
		this.requestPart4 = part4;
		this.requestPart5 = part5;
	}

	/**
	 * 设置成功回调监听
	 */
	public void setSuccessListener(SuccessCallback listener) {
		this.successListener = listener;
	}

	/**
	 * 设置错误回调监听
	 */
	public void setErrorListener(ErrorCallback listener) {
		this.errorListener = listener;
	}

	@Override
	public void execute() {
		// The request is a fresh local on each call, captured by both handlers. No field keeps it,
		// so no later cancel is possible from outside.
		final CancelLoveRequest request = new CancelLoveRequest(requestPart1, requestPart2, requestPart3, requestPart4, requestPart5);
		request.setSuccessListener(new CancelLoveRequest.CancelLoveSuccessListener() {
			@Override
			public void onSuccess(String response) {
				try {
					Logger.log(tag, "CancleLoveimpl onSuccess------------》model回调获取数据" + response);
					if (successListener != null) {
						successListener.onSuccess(response);
					}
					// Cancellation comes after the listener returns. The listener sees the
					// response before the request is released.
					request.cancelRequest();
				} catch (Exception e) {
					Logger.log(tag, e.toString());
					if (null != request) {
						request.cancelRequest();
					}
				}
			}
		});
		request.setErrorListener(new CancelLoveRequest.CancelLoveErrorListener() {
			@Override
			public void onError(String errorMessage) {
				try {
					Logger.log(tag, "CancleLoveimpl onError------------》model回调获取数据" + errorMessage);
					if (errorListener != null) {
						errorListener.onError(errorMessage);
					}
					request.cancelRequest();
				} catch (Exception e) {
					Logger.log(tag, e.toString());
					if (null != request) {
						request.cancelRequest();
					}
				}
			}
		});
		// Sending happens last, after both handlers are attached.
		request.sendRequest();
	}
}
