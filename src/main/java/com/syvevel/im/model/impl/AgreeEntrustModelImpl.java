/*
 * Wraps one AgreeEntrustRequest built from five strings. execute wires the request's success and
 * error callbacks to the listeners set on this object, then sends it. Each callback logs the
 * result, forwards it to the matching listener if one is set, and then cancels the request. The
 * listeners are read when a callback fires, so a listener that is not set by then means the result
 * is only logged.
 */
package com.syvevel.im.model.impl;

import com.syvevel.im.api.AgreeEntrustModel;
import com.syvevel.request.AgreeEntrustRequest;

import java.lang.ref.SoftReference;

import com.log.Logger;

public class AgreeEntrustModelImpl implements AgreeEntrustModel {

	private static final String TAG = "AgreeEntrustimpl";
	
	
	public void setSuccessListener(SuccessCallback successListener) {
		this.successListener = successListener;
	}

	public void setErrorListener(ErrorCallback errorListener){
		this.errorListener =errorListener;
	}
	/**
	 * The five arguments are passed to AgreeEntrustRequest unchanged and in the same order.
	 */
	private String requestArg1;
	private String requestArg2;
	private String requestArg3;
	private String requestArg4;
	private String requestArg5;
	/**
	 * Either listener may stay null; the callback then skips forwarding.
	 */
	private SuccessCallback successListener;
	private ErrorCallback errorListener;
    public interface SuccessCallback{
		
		void onSuccess(String result);
	}
	
    public interface ErrorCallback{
    	
		void onError(String result);
	}
	
	public  AgreeEntrustModelImpl(String 
			requestArg1,String requestArg2,String requestArg3,String requestArg4,String requestArg5){
	
		this.requestArg1=requestArg1;
	    this.requestArg2=requestArg2;
	    this.requestArg3=requestArg3;
	    this.requestArg4=requestArg4;
	    this.requestArg5=requestArg5;

		
	}

	@Override
	public void execute() {
		// A new request is built on every execute call, so calling execute twice sends two
		// independent requests.
		SoftReference<AgreeEntrustRequest> ref = new SoftReference<AgreeEntrustRequest>(
				new AgreeEntrustRequest(requestArg1, requestArg2, requestArg3, requestArg4, requestArg5)); // 创建的是一个软引用
		// Proceeds only while the soft reference still holds the request; if it has already been
		// cleared, nothing is sent and no listener is ever called.
		if (ref != null && ref.get() != null) {
			ref.get().setSuccessCallback(new AgreeEntrustRequest.AgreeEntrustSuccessCallback() {
				
				
				@Override
				public void onSuccess(String result) {
					try {
						Logger.log(TAG, "AgreeEntrustimpl onSuccess------------》model回调获取数据" +result);
						if (successListener != null) {
							successListener.onSuccess(result);
						}
						// Cancelling comes after the listener, so the listener sees the result
						// first; if the listener throws, the catch block still cancels.
						ref.get().cancelRequest(); 
					} catch (Exception e) {
						Logger.log(TAG, e.toString());
						
						if (ref != null) {
							ref.get().cancelRequest();
						}
					}
				}
			});
			ref.get().setErrorCallback(new AgreeEntrustRequest.AgreeEntrustErrorCallback() {
				
				@Override
				public void onError(String result) {
					try {
						Logger.log(TAG, "AgreeEntrustimpl onError------------》model回调获取数据" +result);
						if (errorListener != null) {
							errorListener.onError(result);
						}
						ref.get().cancelRequest(); 
					} catch (final Exception e) {
						Logger.log(TAG, e.toString());
						if (ref != null) {
							ref.get().cancelRequest();
						}
					}
				}
			});

			// Sending comes last so that both callbacks are in place before any response can
			// arrive.
			ref.get().sendRequest();
		
		}

	}

}
