/*
 * Checks a pay password by sending a CheckPayPwdRequest with five string parts and passing the
 * reply on. The request is kept in a field so that stop() can cancel it before a reply arrives.
 * Both handlers cancel and clear that field in finally, so the release runs whether or not the
 * listener throws. After a reply, stop() finds null and does nothing.
 */
package com.syvevel.im.Presenter.Im.request;

import com.syvevel.im.Presenter.Im.action.CheckPayPwdCommand;
import com.syvevel.request.CheckPayPwdRequest;
import com.log.Logger;

/**
 * 校验支付密码 Presenter 实现。
 */
public class CheckPayPwdPresenter implements CheckPayPwdCommand {

	private String tag = "CheckPayPwdpl";
	// 请求实例
	private com.syvevel.request.CheckPayPwdRequest request;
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
	public CheckPayPwdPresenter(String part1, String part2, String part3, String part4, String part5) {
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
	public void start() {
		// Each start() replaces the field with a new request. Only the latest request can be
		// cancelled through stop().
		request = new com.syvevel.request.CheckPayPwdRequest(requestPart1, requestPart2, requestPart3, requestPart4, requestPart5);
		// 设置成功监听
		request.setSuccessListener(new com.syvevel.request.CheckPayPwdRequest.CheckPayPwdSuccessListener() {
			@Override
			public void onSuccess(String response) {
				try {
					Logger.log(tag, "CheckPayPwdpl onSuccess------------》model回调获取数据" + response);
					if (null != successListener) {
						successListener.onSuccess(response);
					}
				} catch (Exception e) {
					Logger.log(tag, e.toString());
				} finally {
					// Clearing the field here makes a later stop() skip the cancel, so the request
					// is not cancelled twice.
					if (null != request) {
						request.cancelRequest();
						request = null;
					}
				}
			}
		});
		// 设置错误监听
		request.setErrorListener(new com.syvevel.request.CheckPayPwdRequest.CheckPayPwdErrorListener() {
			@Override
			public void onError(String error) {
				try {
					Logger.log(tag, "CheckPayPwdpl onError------------》model回调获取数据" + error);
					if (null != errorListener) {
						errorListener.onError(error);
					}
				} catch (Exception e) {
					Logger.log(tag, e.toString());
				} finally {
					if (null != request) {
						request.cancelRequest();
						request = null;
					}
				}
			}
		});
		// Sending happens after both handlers are attached.
		request.sendRequest();
	}

	@Override
	public void stop() {
		// Cancels an outstanding request. If no request is outstanding, this does nothing.
		if (null != request) {
			request.cancelRequest();
			request = null;
		}
	}
}
