/*
 * Keeps the current GetCardIdRequest in the model field. execute creates it from user id, session
 * token, card number and bank name, wires its callbacks and starts it, and cancel stops it.
 * Whichever ends first (a success, a failure or cancel()) cancels the request and clears the
 * field, so a later call to cancel does nothing.
 */
package com.syvevel.im.model.impl;

import com.syvevel.im.api.GetCardIdModel;
import com.syvevel.request.GetCardIdRequest;

import com.log.Logger;

public class GetCardIdModelImpl implements GetCardIdModel {
	/**
	 * Shared by execute, both callbacks and cancel; it is null after cancel or after a finished
	 * callback.
	 */
	private GetCardIdRequest model;
	private String TAG = "GetCardIdModelimpl";
	private String userId;
	private String sessionToken;
	private String cardNo;
	private String bankName;
	private SuccessCallback successListener;
	private ErrorCallback errorListener;
	
    public interface SuccessCallback{
		
		void onSuccess(String result);
	}
    public interface ErrorCallback{
    	
		void onError(String result);
	}
    
	
	
	public void setSuccessListener(SuccessCallback successListener) {
		this.successListener = successListener;
	}

	public void setErrorListener(ErrorCallback errorListener){
		this.errorListener =errorListener;
	}
	
	public  GetCardIdModelImpl(
			String userId, 
			String sessionToken,
			String cardNo,
			String bankName){
		this.userId = userId;
		this.sessionToken = sessionToken;
		this.cardNo = cardNo;
		this.bankName = bankName;		
	}
	@Override
	public void execute() {
		model = new GetCardIdRequest(userId, sessionToken,
				cardNo, bankName);
			
		model.setSuccessCallback(new GetCardIdRequest.SuccessCallback() {

			@Override
			public void onSuccess(String result) {
				try {
					Logger.log(TAG, "onSuccess------------》model回调获取数据" +result);
					if (successListener != null) {
						successListener.onSuccess(result);
					}
				} catch (final Exception e) {
					Logger.log(TAG, e.toString());
				}finally{
					if (model != null) {
						model.cancel();
						model = null;
					}
				}
				
			}

		});
		
		model.setFailureCallback(new GetCardIdRequest.FailureCallback() {

			@Override
			public void onFailure(String result) {
				try { 
					Logger.log(TAG, "onError------------》model回调获取数据" +result);
					if (errorListener != null) {
						errorListener.onError(result);
					}
				} catch (final Exception e) {
					Logger.log(TAG, e.toString());
				}finally{
					if (model != null) {
						model.cancel();
						model = null;
					}
				}
				
			}
		});
		
		// start is called only after both callbacks are registered.
		model.start();
	}

	@Override
	public void cancel() {
		if (model != null) {
			model.cancel();
			model = null;
		}
	}
	
}
