/*
 * Deletes a bank card record by sending a DelBankInfoRequest with five string parts. Each listener
 * setter stores the callback both in a plain field and in a WeakReference. Replies are delivered
 * through the weak reference, while the plain field keeps the callback reachable for as long as
 * this presenter is. execute() holds the new request in an AtomicReference that both handlers
 * capture, then sends it. Each handler forwards the reply and then cancels the request.
 */
package com.syvevel.im.Presenter.Im.request;

import com.syvevel.im.Presenter.Im.model.DelBankInfoCommand;
import com.syvevel.request.DelBankInfoRequest;
import com.log.Logger;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 删除银行卡请求的 Presenter 实现
 * 负责请求参数的组装、异常处理和成功/失败回调的分发。
 */
public class DelBankInfoPresenter implements DelBankInfoCommand {

	private String tag = "DelBankInfolimpl";
	private String info1;
	private String info2;
	private String info3;
	private String info4;
	private String info5;

	// 持有回调监听器对象（强引用保证回调不被回收）
	private WeakReference<SuccessCallback> successRef;
	/**
	 * This strong field keeps the callback reachable, so successRef.get() returns it while the
	 * presenter lives.
	 */
	private SuccessCallback successListener;
	/** 成功回调接口定义 */
	public interface SuccessCallback {
		void onSuccess(String re);
	}
	public void setSuccessListener(SuccessCallback callback) {
		successListener = callback;
		// The field and the weak reference are replaced together, so both always name the same
		// callback.
		successRef = new WeakReference(callback);
	}

	private WeakReference<ErrorCallback> errorRef;
	/**
	 * This plays the same role for errors, keeping errorRef's target reachable.
	 */
	private ErrorCallback errorListener;
	/** 错误回调接口定义 */
	public interface ErrorCallback {
		void onError(String error);
	}
	public void setErrorListener(ErrorCallback callback) {
		errorListener = callback;
		errorRef = new WeakReference(callback);
	}

	// 构造函数，接收请求参数
	public DelBankInfoPresenter(String info1, String info2, String info3, String info4, String info5) {
		this.info1 = info1;
		this.info2 = info2;
		this.info3 = info3;
		this.info4 = info4;
		this.info5 = info5;
	}

	@Override
	public void execute() {
		// 持有请求对象
		AtomicReference<DelBankInfoRequest> requestRef = new AtomicReference<>(
				new DelBankInfoRequest(info1, info2, info3, info4, info5)
		);
		// The AtomicReference is local and never reassigned, so get() returns the request built
		// just above, both here and inside the handlers.
		if (requestRef != null && requestRef.get() != null) {
			requestRef.get().setSuccessListener(new DelBankInfoRequest.DelBankInfoSuccessListener() {
				@Override
				public void onResult(String re) {
					try {
						Logger.log(tag, "onSuccess------------》model回调获取数据" + re);
						// If no success listener was ever set, successRef is null, and the reply
						// is only logged before the request is cancelled.
						if (successRef != null && successRef.get() != null)
							successRef.get().onSuccess(re);
						// 结束请求
						requestRef.get().cancel();
					} catch (Exception e) {
						Logger.log(tag, e.toString());
						// Cancelling here as well means a throwing listener still releases the
						// request.
						if (requestRef.get() != null) requestRef.get().cancel();
					}
				}
			});
			requestRef.get().setErrorListener(new DelBankInfoRequest.DelBankInfoErrorListener() {
				@Override
				public void onResult(String error) {
					try {
						Logger.log(tag, "onError------------》model回调获取数据" + error);
						// Errors follow the same path as success, reading the callback through the
						// weak reference.
						if (errorRef != null && errorRef.get() != null)
							errorRef.get().onError(error);
						requestRef.get().cancel();
					} catch (Exception e) {
						Logger.log(tag, e.toString());
						if (requestRef.get() != null) requestRef.get().cancel();
					}
				}
			});
			// 执行请求
			requestRef.get().send();
		}
	}
}
