/*
 * Loads card messages through a CardMessageLoader built from six stored strings plus sendFlag,
 * with retry enabled from flag. execute creates a new loader on each call and sets listeners that
 * log the result, forward it to this object's listener if one is set, and cancel the loader in a
 * finally block; it then sends. Call setFlag before execute, because flag is read only when the
 * loader is built.
 */
package com.syvevel.im.model.impl;

import com.syvevel.im.api.GetCardMsgModel;
import com.syvevel.message.CardMessageLoader;

import com.log.Logger;

public class GetCardMsgModelImpl implements GetCardMsgModel {
	private static final String TAG = "GetCardMsgModelimpl"; 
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
	
	private String userId;
	private String recvId;
	private String lastUserInfo;
	private String lastPhoneInfo;
	private String messageId;
	private String pendingId;
	/**
	 * Defaults to true, so retry is enabled unless setFlag(false) is called before execute.
	 */
	private boolean flag = true;
	private boolean sendFlag;
	
	public  GetCardMsgModelImpl(String userId,
			String recvId,String lastUserInfo,String lastPhoneInfo,String messageId,
			String  pendingId){
		this.userId = userId;
		this.recvId = recvId;
		this.lastUserInfo = lastUserInfo;
		this.lastPhoneInfo = lastPhoneInfo;
		this.messageId = messageId;
		this.pendingId = pendingId;
		this.sendFlag =sendFlag;
		
	}
	
	
	
	/**
	 * Returns this so it can be chained after the constructor, e.g. new
	 * GetCardMsgModelImpl(...).setFlag(false).execute().
	 */
	public GetCardMsgModelImpl setFlag(boolean flag) {
		this.flag = flag;
		Logger.log(TAG, "mFlag==========" + this.flag); 
		return this;
	}



	@Override
	public void execute() {
		// flag is read here, so a change made through setFlag after this point does not reach this
		// loader.
		final CardMessageLoader loader = new CardMessageLoader(userId,
				recvId, lastUserInfo, lastPhoneInfo, messageId, pendingId,sendFlag)
		.setRetryEnabled(flag);
		
		loader.setSuccessListener(new CardMessageLoader.SuccessListener() {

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
					if (loader != null) {
						loader.cancel();
					}
				}
				
			}
		});
		
		loader.setErrorListener(new CardMessageLoader.ErrorListener() {

			@Override
			public void onError(String result) {
				try {
					Logger.log(TAG, "onError------------》model回调获取数据" +result);
					if (errorListener != null) {
						errorListener.onError(result);
					}
				} catch (final Exception e) {
					Logger.log(TAG, e.toString());
				}finally{
					if (loader != null) {
						loader.cancel();
					}
				}
				
			}
		});
		loader.send();
		
	}

	
	

}
