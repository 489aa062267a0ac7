/*
 * Creates a transaction group by sending a TransactionGroupCreator request with seller, buyer,
 * product, amount, order and remark values. start() keeps the request in a field. The handlers
 * forward the reply to the matching listener and then clear that field without cancelling. stop()
 * cancels the request and clears the field, so it acts only while a request is outstanding. These
 * handlers log only exceptions, not payloads.
 */
package com.syvevel.im.Presenter.Im.request;

import com.syvevel.im.Presenter.Im.action.CreateTransactionGroupCommand;
import com.syvevel.request.TransactionGroupCreator;
import com.log.Logger;

/**
 * 交易群请求的 Presenter
 */
public class CreateTransactionGroupPresenter implements CreateTransactionGroupCommand {

	private String tag = "CreateTransactionGroupimpl";
	private String sellerId;
	private String buyerId;
	private String productId;
	/**
	 * The amount is kept and passed as a string, so no numeric parsing or range check happens
	 * here.
	 */
	private String amount;
	private String orderId;
	private String orderTitle;
	private String orderDesc;
	private String orderImage;
	private String remark;
	/**
	 * Set by start(). Cleared by either handler or by stop().
	 */
	private TransactionGroupCreator request;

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
	 * 构造函数，传入交易群所需参数
	 */
	public CreateTransactionGroupPresenter(
			String sellerId,
			String buyerId,
			String productId,
			String amount,
			String orderId,
			String orderTitle,
			String orderDesc,
			String orderImage,
			String remark
	) {
		this.sellerId = sellerId;
		this.buyerId = buyerId;
		this.productId = productId;
		this.amount = amount;
		this.orderId = orderId;
		this.orderTitle = orderTitle;
		this.orderDesc = orderDesc;
		this.orderImage = orderImage;
		this.remark = remark;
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
		// Argument order here must match the request constructor, and the nine values are passed
		// in declaration order.
		request = new TransactionGroupCreator(
				sellerId, buyerId, productId, amount,
				orderId, orderTitle, orderDesc, orderImage, remark
		);
		// 设置成功监听，处理成功响应
		request.setSuccessListener(new TransactionGroupCreator.SuccessListener() {
			@Override
			public void onSuccess(String response) {
				try {
					// Unlike the other presenters, the response is not logged before it is
					// forwarded.
					if (null != successListener) {
						successListener.onSuccess(response);
					}
				} catch (Exception e) {
					Logger.log(tag, e.toString());
				} finally {
					// The field is cleared in finally, so a later stop() does nothing even if the
					// listener threw.
					if (null != request) {
						request = null;
					}
				}
			}
		});
		// 设置错误监听，处理错误响应
		request.setErrorListener(new TransactionGroupCreator.ErrorListener() {
			@Override
			public void onError(String error) {
				try {
					if (null != errorListener) {
						errorListener.onError(error);
					}
				} catch (Exception e) {
					Logger.log(tag, e.toString());
				} finally {
					if (null != request) {
						request = null;
					}
				}
			}
		});
		// 发起请求
		request.send();
	}

	@Override
	public void stop() {
		// This cancels only a request that has not yet answered.
		if (null != request) {
			request.cancel();
			request = null;
		}
	}
}
