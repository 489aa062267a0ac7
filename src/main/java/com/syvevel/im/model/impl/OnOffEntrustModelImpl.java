/*
 * Runs one OnoffEntrustTask per execute call, built from user id, group id, token, nickname and
 * member id in that order. The task is held through a SoftReference. If it is still present,
 * listeners are attached and the task is sent; the listeners log the response, hand it to the
 * success or error listener set on this object, and cancel the task.
 */
package com.syvevel.im.model.impl;

import com.syvevel.im.api.OnOffEntrustModel;
import com.syvevel.request.OnoffEntrustTask;

import java.lang.ref.SoftReference;

import com.log.Logger;

public class OnOffEntrustModelImpl implements OnOffEntrustModel{
	
	private static final String TAG = "OnOffEntrustimpl";
	private String userId;
	private String groupId;
	private String token;
	private String nickName;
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
	 * Note the order: groupId comes before token here, and both are passed on unchanged in this
	 * order.
	 */
	public OnOffEntrustModelImpl(String userId,String groupId,String token,
			String nickName,String memberId){
		
		this.userId = userId;
		this.groupId = groupId;
		this.token = token;
		this.nickName = nickName;
		this.memberId = memberId;
		
	}

	@Override
	public void execute() {
			
		SoftReference<OnoffEntrustTask> ref = new SoftReference<OnoffEntrustTask>(
				new OnoffEntrustTask(userId, groupId, token, nickName, memberId)); // 创建的是一个软引用
		// Nothing happens if the reference has already been cleared.
		if (ref != null && ref.get() != null) {
			ref.get().setSuccessListener(new OnoffEntrustTask.SuccessListener() {
				
				@Override
				public void onSuccess(String result) {
					try { 
						Logger.log(TAG, "OnOffEntrustimpl onSuccess------------》model回调获取数据" +result);
						if (successListener != null) {
							successListener.onSuccess(result);
						} 
						// Cancel runs after the listener; if the listener throws, the catch
						// cancels the task.
						ref.get().cancel(); 
					} catch (final Exception e) {
						Logger.log(TAG, e.toString());
						if (ref != null) {
							 
							ref.get().cancel();
						}
					}
				}
			});
			ref.get().setErrorListener(new OnoffEntrustTask.ErrorListener() {
				
				@Override
				public void onError(String result) {
					try {
						Logger.log(TAG, "OnOffEntrustimpl onError------------》model回调获取数据" +result);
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
		
			// Sent only after both listeners are in place.
			ref.get().send();
		}
	}

}
