/*
 * Implements SetUserBankCommand by sending a DelBankInfoRequest built from five stored strings.
 * execute creates the request, registers success and error listeners, and sends it. Each listener
 * logs the result, forwards it to this object's success or error listener when one is set, and
 * cancels the request, also doing so from the catch block if forwarding throws.
 */
package com.syvevel.im.model.impl;

import com.syvevel.im.Presenter.Im.action.SetUserBankCommand;
import com.syvevel.request.DelBankInfoRequest;

import com.log.Logger;

public class SetUserBankModelImpl implements SetUserBankCommand {

	private String TAG = "SetUserBankimpl";
	private String info1;
	private String info2;
	private String info3;
	private String info4;
	private String info5;
	private SuccessCallback successListener;
	private ErrorCallback errorListener;
	
    public interface SuccessCallback{
		
		void onSuccess(String result);
	}
	
    public interface ErrorCallback{
    	
		void onError(String result);
	}
	
	
	
	/**
	 * info1 through info5 are passed to DelBankInfoRequest in the same order.
	 */
	public SetUserBankModelImpl(String info1,String info2,String info3,String info4,String info5){
		
		this.info1 = info1;
		this.info2 = info2;
		this.info3 = info3;
		this.info4 = info4;
		this.info5 = info5;
	}
	
	public void setSuccessListener(SuccessCallback successListener) {
		this.successListener = successListener;
	}

	public void setErrorListener(ErrorCallback errorListener){
		this.errorListener =errorListener;
	}
	
	
	@Override
	public void execute() {
		// A new request is built on each execute call; the final local lets both listeners cancel
		// it.
		final DelBankInfoRequest request = new DelBankInfoRequest(
				info1, info2, info3, info4,info5);

		request.setSuccessListener(new DelBankInfoRequest.DelBankInfoSuccessListener() {

			// Both listener types expose onResult; this one is registered as the success listener,
			// so it forwards to successListener.
			@Override
			public void onResult(String result) {
				try {
					Logger.log(TAG, "onSuccess------------》model回调获取数据" +result);
					if (successListener != null) {
						successListener.onSuccess(result);
					}
					request.cancel();
				} catch (final Exception e) {
					Logger.log(TAG, e.toString());
					if (request != null) {
						request.cancel();
					}
				}
				
			}
		});

		request.setErrorListener(new DelBankInfoRequest.DelBankInfoErrorListener() {

			@Override
			public void onResult(String result) {
				try {
					Logger.log(TAG, "onError------------》model回调获取数据" +result);
					if (errorListener != null) {
					errorListener.onError(result);
					}
					request.cancel();
				} catch (final Exception e) {
					Logger.log(TAG, e.toString());
					if (request != null) {
						request.cancel();
					}
				}
			}
		});

		request.send();
	}

}
