/*
 * Sends one cancel-block request with five string arguments and passes the reply on. execute()
 * attaches a success callback and a result callback to a new CancelBlackFriendRequest, then runs
 * it. The result callback is the one that feeds the presenter's ErrorCallback. Both callbacks
 * forward to the listener if it is set and then cancel the request. The catch branch also cancels
 * when the listener throws.
 */
package com.syvevel.im.Presenter.Im.request;

import com.syvevel.im.Presenter.Im.action.CancelBlackFriendCommand;
import com.syvevel.request.CancelBlackFriendRequest;
import com.log.Logger;

/**
 * 取消拉黑请求的 Presenter。
 * 实现 CancelBlackFriendCommand 接口，管理请求生命周期。
 */
public class CancelBlackFriendPresenter implements CancelBlackFriendCommand {

	private String tag = "CancelBlackFriendIn";
	private String argOne;
	private String argTwo;
	private String argThree;
	private String argFour;
	private String argFive;

	/**
	 * 成功回调接口
	 */
	public interface SuccessCallback {
		void onSuccess(String re);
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
	public CancelBlackFriendPresenter(String argOne, String argTwo, String argThree, String argFour, String argFive) {
		this.argOne = argOne;
		this.argTwo = argTwo;
		this.argThree = argThree;
		this.argFour = argFour;
		this.argFive = argFive;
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
		// The request is created per call and held only in this local, so the presenter cannot
		// cancel it before a reply.
		final CancelBlackFriendRequest request = new CancelBlackFriendRequest(argOne,argTwo,argThree,argFour,argFive);
		request.setSuccessListener(new CancelBlackFriendRequest.CancelBlackFriendSuccessCallback() {
			@Override
			public void onSuccess(String re) {
				try {
					Logger.log(tag, "onSuccess------------》model回调获取数据" + re);
					if (successListener != null) successListener.onSuccess(re);
					// 通过 cancel 释放资源
					request.cancel();
				} catch (Exception e) {
					Logger.log(tag, e.toString());
					// 异常时也要释放资源
					if (request != null) request.cancel();
				}
			}
		});
		request.setResultListener(new CancelBlackFriendRequest.CancelBlackFriendResultCallback() {
			@Override
			public void onResult(String error) {
				try {
					Logger.log(tag, "onError------------》model回调获取数据" + error);
					if (errorListener != null) errorListener.onError(error);
					// 通过 cancel 释放资源
					request.cancel();
				} catch (Exception e) {
					Logger.log(tag, e.toString());
					if (request != null) request.cancel();
				}
			}
		});
		// Both callbacks are attached before execution starts.
		request.execute();
	}
}
