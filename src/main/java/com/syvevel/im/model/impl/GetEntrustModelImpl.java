/*
 * Sends one EntrustRequest built from user id, token, group id and member id whenever execute
 * runs. The request sits in a SoftReference. If it is still there, success and error listeners are
 * attached before send is called; each logs the response, forwards it to this object's listener
 * when one is set, and then cancels the request.
 */
package com.syvevel.im.model.impl;

import com.syvevel.im.api.GetEntrustModel;
import com.syvevel.request.EntrustRequest;

import java.lang.ref.SoftReference;

import com.log.Logger;

public class GetEntrustModelImpl implements GetEntrustModel{
	private static final String TAG = "GetEntrustimpl";
	private String userId;
	private String token;
	private String groupId;
	private String memberId;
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
	
	/**
	 * The argument order here matches the order passed to EntrustRequest.
	 */
	public GetEntrustModelImpl(String userId , String token,String groupId,String memberId){
		
		this.userId = userId;
		this.token = token;
		this.groupId = groupId;
		this.memberId = memberId;
	}
	
	@Override
	public void execute() {
		SoftReference<EntrustRequest> ref = new SoftReference<EntrustRequest>(
				new EntrustRequest(userId , token, groupId, memberId)); // 创建的是一个软引用
		// A cleared reference skips the whole block, so no request is sent and no listener fires.
		if (ref != null && ref.get() != null) {
			
			ref.get().setSuccessListener(new EntrustRequest.SuccessListener() {
				
				@Override
				public void onSuccess(String result) {
					try { 
						Logger.log(TAG, "AskEntrustimpl onSuccess------------》model回调获取数据" +result);
						if (successListener != null) {
							successListener.onSuccess(result);
						}	
						// cancel follows the forwarding; if forwarding throws, the catch block
						// issues the cancel instead.
						ref.get().cancel(); 
					} catch (final Exception e) {
						Logger.log(TAG, e.toString());
						if (ref != null) {
							ref.get().cancel();
						}
					} 
				}
				
			});
			ref.get().setErrorListener(new EntrustRequest.ErrorListener() {

				@Override
				public void onError(String result) {
					try {
						Logger.log(TAG, "AskEntrustimpl onError------------》model回调获取数据" +result);
						if (errorListener != null) {
							errorListener.onError(result);
						}
						
						ref.get().cancel(); 
					} catch (final Exception e) {
						Logger.log(TAG, e.toString());
						if (ref != null) {
							ref.get().cancel();
						}
					}
				}
			});
			// send comes last so that both listeners are registered before a response can be
			// delivered.
			ref.get().send();
		}

	}

}
