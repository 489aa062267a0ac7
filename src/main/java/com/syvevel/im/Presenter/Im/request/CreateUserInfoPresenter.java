/*
 * Sends a user-info request with eight string fields, from user id to phone, and passes the reply
 * to optional listeners. execute() builds a new UserInfoUpdater on each call, keeps it in a final
 * local captured by both handlers, and sends it. Each handler logs the payload, forwards it if a
 * listener is set, and cancels the request. The catch path logs the exception and cancels when the
 * listener throws.
 */
package com.syvevel.im.Presenter.Im.request;

import com.syvevel.im.Presenter.Im.action.CreateUserInfoCommand;
import com.syvevel.request.UserInfoUpdater;
import com.log.Logger;

/**
 * 用户信息创建 Presenter
 */
public class CreateUserInfoPresenter implements CreateUserInfoCommand {

	private String tag = "CreateUserInfoimpl";
	private String userId;
	private String nickname;
	private String birthday;
	private String signature;
	private String sex;
	private String avatar;
	private String region;
	private String phone;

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
	 * 构造函数，传入所有用户信息参数
	 */
	public CreateUserInfoPresenter(
			String userId,
			String nickname,
			String birthday,
			String sex,
			String avatar,
			String signature,
			String region,
			String phone
	) {
		// The assignments are by name, so their order does not matter. Callers must follow the
		// parameter order, which puts birthday and sex before avatar and signature.
		this.userId = userId;
		this.nickname = nickname;
		this.sex = sex;
		this.birthday = birthday;
		this.region = region;
		this.signature = signature;
		this.avatar = avatar;
		this.phone = phone;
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
		// The values go to UserInfoUpdater in the constructor's parameter order, not in the field
		// declaration order.
		final UserInfoUpdater request = new UserInfoUpdater(
				userId, nickname, birthday, sex, avatar, signature, region, phone
		);
		request.setSuccessListener(new UserInfoUpdater.SuccessListener() {
			@Override
			public void onSuccess(String response) {
				try {
					Logger.log(tag, "onSuccess------------》model回调获取数据" + response);
					if (null != successListener) {
						successListener.onSuccess(response);
					}
					// Cancellation follows the listener call, so the listener always receives the
					// response first.
					request.cancel();
				} catch (Exception e) {
					Logger.log(tag, e.toString());
					if (null != request) {
						request.cancel();
					}
				}
			}
		});
		request.setErrorListener(new UserInfoUpdater.ErrorListener() {
			@Override
			public void onError(String errorMessage) {
				try {
					Logger.log(tag, "onError------------》model回调获取数据" + errorMessage);
					if (null != errorListener) {
						errorListener.onError(errorMessage);
					}
					request.cancel();
				} catch (Exception e) {
					Logger.log(tag, e.toString());
					if (null != request) {
						request.cancel();
					}
				}
			}
		});
		// Sending happens after both handlers are attached, and there is no stop() to cancel it
		// afterwards.
		request.send();
	}
}
