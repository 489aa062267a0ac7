/*
 * Sends one cash-out request built from seven string parts and passes the reply to optional
 * listeners. execute() creates a new AlipayGetCashRequest on each call and keeps it only in a
 * final local that both handlers capture. Because of that, there is no stop(), and release happens
 * only inside the handlers. Each handler logs the payload, calls the matching listener if set,
 * then cancels the request. If the listener throws, the catch logs the exception and cancels
 * instead, so a throwing listener still leads to cancellation.
 */
package com.syvevel.im.Presenter.Im.request;

import com.syvevel.im.Presenter.Im.action.AlipayCashCommand;
import com.syvevel.request.AlipayGetCashRequest;
import com.log.Logger;

/**
 * 支付宝提现请求的 Presenter。
 */
public class AlipayCashPresenter implements AlipayCashCommand {

	private String tag = "AlipayGetCashpl";
	// 请求参数
	private String requestPart1;
	private String requestPart2;
	private String requestPart3;
	private String requestPart4;
	private String requestPart5;
	private String requestPart6;
	private String requestPart7;

	/**
	 * 成功回调接口
	 */
	public interface SuccessCallback {
		void onSuccess(String response);
	}

	private SuccessCallback successListener;

	/**
	 * 失败回调接口
	 */
	public interface ErrorCallback {
		void onError(String errorMessage);
	}

	private ErrorCallback errorListener;

	/**
	 * 构造函数，传入请求参数
	 */
	public AlipayCashPresenter(String part1, String part2, String part3, String part4, String part5, String part6, String part7) {
		// The parts are passed to AlipayGetCashRequest in the same order they arrive here, so
		// argument position is the only link between the caller's values and the request's fields.
		this.requestPart1 = part1;
		this.requestPart2 = part2;
		this.requestPart3 = part3;
		this.requestPart4 = part4;
		this.requestPart5 = part5;
		this.requestPart6 = part6;
		this.requestPart7 = part7;
	}

	/**
	 * 设置成功回调监听
	 */
	public void setSuccessListener(SuccessCallback listener) {
		this.successListener = listener;
	}

	/**
	 * 设置失败回调监听
	 */
	public void setErrorListener(ErrorCallback listener) {
		this.errorListener = listener;
	}

	@Override
	public void execute() {
		// Calling execute() twice starts two independent requests, and each cancels itself when it
		// gets its own reply.
		final AlipayGetCashRequest request = new AlipayGetCashRequest(
				requestPart1, requestPart2, requestPart3, requestPart4,
				requestPart5, requestPart6, requestPart7
		);
		// 监听成功事件
		request.setSuccessListener(new AlipayGetCashRequest.AlipayGetCashSuccessListener() {
			@Override
			public void onSuccess(String response) {
				try {
					Logger.log(tag, "AlipayGetCashpl onSuccess------------》model回调获取数据" + response);
					if (successListener != null) {
						successListener.onSuccess(response);
					}
					request.cancelRequest();	//取消网络请求
				} catch (Exception e) {
					Logger.log(tag, e.toString());
					if (null != request) {
						request.cancelRequest();	//取消网络请求
					}
				}
			}
		});
		// 监听失败事件
		request.setErrorListener(new AlipayGetCashRequest.AlipayGetCashErrorListener() {
			@Override
			public void onError(String errorMessage) {
				// This path mirrors the success handler. The error text is forwarded unchanged,
				// and cancellation follows the listener call.
				try {
					Logger.log(tag, "AlipayGetCashpl onError------------》model回调获取数据" + errorMessage);
					if (errorListener != null) {
						errorListener.onError(errorMessage);
					}
					request.cancelRequest();	//取消网络请求
				} catch (Exception e) {
					Logger.log(tag, e.toString());
					if (null != request) {
						request.cancelRequest();	//取消网络请求
					}
				}
			}
		});
		// 发送请求
		request.sendRequest();
	}
}
