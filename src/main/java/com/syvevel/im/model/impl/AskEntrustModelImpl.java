/*
 * Builds one AskEntrustRequest from six stored string parts each time execute runs, registers
 * success and error listeners on it, and then sends it. The listeners log the response, forward it
 * to the success or error listener set through the setters, and then cancel the request. The same
 * cancel runs from the catch block if forwarding throws. The setters and constructor only store
 * values; no request work happens before execute.
 */
package com.syvevel.im.model.impl;

import com.syvevel.im.api.AskEntrustModel;
import com.syvevel.request.AskEntrustRequest;

import java.lang.ref.SoftReference;

import com.log.Logger;

public class AskEntrustModelImpl implements AskEntrustModel {
	private static final String TAG ="AskEntrustimpl";
	/**
	 * Passed positionally to AskEntrustRequest, with requestPart1 first through requestPart6 last.
	 */
	private String requestPart1;
	private String requestPart2;
	private String requestPart3;
	private String requestPart4;
	private String requestPart5;
	private String requestPart6;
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

	
	public  AskEntrustModelImpl(String requestPart1,String requestPart2,
			String requestPart3,String requestPart4,String requestPart5,
			String requestPart6){
		
		this.requestPart1 = requestPart1;
		this.requestPart2 = requestPart2;
		this.requestPart3 = requestPart3;
		this.requestPart4 = requestPart4;
		this.requestPart5 = requestPart5;
		this.requestPart6 = requestPart6;
		
	}
	
	@Override
	public void execute() {
		// The request is stored in a SoftReference, and every later use, including inside the
		// callbacks, goes through ref.get().
		SoftReference<AskEntrustRequest> ref = new SoftReference<AskEntrustRequest>(
				new AskEntrustRequest(requestPart1, requestPart2, requestPart3, requestPart4, requestPart5,requestPart6)); // 创建的是一个软引用
		// If get() already returns null, the method returns without sending and neither listener
		// fires.
		if (ref != null && ref.get() != null) {
			ref.get().setSuccessListener(new AskEntrustRequest.AskEntrustSuccessListener() {

				@Override 
				public void onSuccess(String result) {
					try {
						Logger.log(TAG, "AskEntrustimpl onSuccess------------》model回调获取数据" +result);
						if (successListener != null) {
							successListener.onSuccess(result);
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
			ref.get().setErrorListener(new AskEntrustRequest.AskEntrustErrorListener() {
			
				@Override
				public void onError(String result) {
					try {
						Logger.log(TAG, "AskEntrustimpl onError------------》model回调获取数据" +result);
						if (errorListener != null) {
							errorListener.onError(result);
						}
						// The error path mirrors the success path: forward first, then cancel.
						ref.get().cancelRequest();
					} catch (final Exception e) {
						Logger.log(TAG, e.toString());
						if (ref != null) {
							ref.get().cancelRequest();
						}
					}
				}
			});
			// Sent only after both listeners are set.
			ref.get().sendRequest();
		}
		
		
	}

}
