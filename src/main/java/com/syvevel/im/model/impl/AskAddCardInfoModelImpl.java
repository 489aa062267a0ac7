/*
 * Sends one AskAddCardRequester built from six stored strings. execute attaches success and error
 * listeners and then calls fetch. Each listener logs the result, passes it to this object's
 * matching listener when one is set, and cancels the requester, including when that listener
 * throws.
 */
package com.syvevel.im.model.impl;

import com.syvevel.im.api.AskAddCardInfoModel;
import com.syvevel.request.AskAddCardRequester;

import com.log.Logger;

public class AskAddCardInfoModelImpl implements AskAddCardInfoModel {
	private String TAG = "AskAddCardInfoimpl";
	
	private String userId;
	private String token;
	private String cardId;
	private String message;
	private String toUserId;
	private String remark;
	private SuccessCallback successListener;
	private ErrorCallback errorListener;
	
    public interface SuccessCallback{
		
		void onSuccess(String result);
	}
    public interface ErrorCallback{
    	
		void onError(String result);
	}
    
	/**
	 * The constructor takes message before toUserId and cardId, and execute passes them to
	 * AskAddCardRequester in that same order.
	 */
	public  AskAddCardInfoModelImpl(
			String userId, 
			String token,
			String message, 
			String toUserId,
			String cardId,String remark){
		
	    this.userId = userId;
		this.token = token;
		this.toUserId = toUserId;
		this.cardId = cardId;
		this.message = message;
		this.remark = remark;
		
	}
	
	public void setSuccessListener(SuccessCallback successListener) {
		this.successListener = successListener;
	}

	public void setErrorListener(ErrorCallback errorListener){
		this.errorListener =errorListener;
	}
	
	@Override
	public void execute() {
		// Held in a final local so that both anonymous listeners capture this strong reference and
		// cancel the same requester.
		final AskAddCardRequester requester = new AskAddCardRequester(userId, token, message, toUserId, cardId, remark);
			
		requester.setSuccessListener(new AskAddCardRequester.AddCardSuccessListener() {

			@Override
			public void onSuccess(String result) {
				try {
					Logger.log(TAG, "onSuccess------------》model回调获取数据" +result);
					if (successListener != null) {
						successListener.onSuccess(result);
					}
					// Cancelled only after the result is forwarded; an exception from the listener
					// lands in the catch, which cancels instead.
					requester.cancel(); 
				} catch (final Exception e) {
					Logger.log(TAG, e.toString());
					if (requester != null) {
						requester.cancel();
					}
				}
				
			}

		});
		
		requester.setErrorListener(new AskAddCardRequester.AddCardErrorListener() {

			@Override
			public void onError(String result) {
				try {
					Logger.log(TAG, "onError------------》model回调获取数据" +result);
					if (errorListener != null) {
						errorListener.onError(result);
					}
					requester.cancel();
				} catch (final Exception e) {
					Logger.log(TAG, e.toString());
					if (requester != null) {
						requester.cancel();
					}
				}
				
			}
		});
		// fetch is called last, after both listeners are registered.
		requester.fetch();

	}
	
}
