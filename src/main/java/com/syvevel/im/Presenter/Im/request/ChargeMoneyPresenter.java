/*
 * Sends one charge request with six string arguments and passes the reply to optional listeners.
 * execute() attaches a success callback and a result callback to a new ChargeMoneyRequest, then
 * runs it. The result callback feeds the presenter's ErrorCallback. Each callback logs the
 * payload, forwards it if a listener is set, and cancels the request. The catch branch still
 * cancels when the listener throws.
 */
package com.syvevel.im.Presenter.Im.request;

import com.syvevel.im.Presenter.Im.action.ChargeMoneyCommand;
import com.syvevel.request.ChargeMoneyRequest;
import com.log.Logger;

/**
 * ChargeMoney 请求的 Presenter，实现 ChargeMoneyCommand 接口。
 */
public class ChargeMoneyPresenter implements ChargeMoneyCommand {

	private String tag = "ChargeMoneyimpl";
	private String argOne;
	private String argTwo;
	private String argThree;
	private String argFour;
	private String argFive;
	private String argSix;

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
	public ChargeMoneyPresenter(String argOne, String argTwo, String argThree, String argFour, String argFive, String argSix) {
		this.argOne = argOne;
		this.argTwo = argTwo;
		this.argThree = argThree;
		this.argFour = argFour;
		this.argFive = argFive;
		this.argSix = argSix;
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
		// The request is created per call and held only in this local, so nothing outside the
		// callbacks can cancel it.
		final ChargeMoneyRequest request = new ChargeMoneyRequest(argOne, argTwo, argThree, argFour,argFive,argSix);
		request.setSuccessListener(new ChargeMoneyRequest.ChargeMoneySuccessCallback() {
			@Override
			public void onSuccess(String re) {
				try {
					Logger.log(tag, "onSuccess------------》model回调获取数据" + re);
					if (successListener != null) successListener.onSuccess(re);
					request.cancel();
				} catch (Exception e) {
					Logger.log(tag, e.toString());
					if (request != null) request.cancel();
				}
			}
		});
		request.setResultListener(new ChargeMoneyRequest.ChargeMoneyResultCallback() {
			@Override
			public void onResult(String error) {
				try {
					Logger.log(tag, "onError------------》model回调获取数据" + error);
					if (errorListener != null) errorListener.onError(error);
					request.cancel();
				} catch (Exception e) {
					Logger.log(tag, e.toString());
					if (request != null) request.cancel();
				}
			}
		});
		// Execution starts only after both callbacks are attached.
		request.execute();
	}
}
