/*
 * Sends one card message through a CardMessageSender built from ten constructor values, including
 * an int message type. execute holds the sender in a WeakReference and attaches success and error
 * listeners that log the result, forward it to this object's listeners and call cancelSend; it
 * then calls send. The setters only store the target listeners, which are read when a callback
 * fires.
 */
package com.syvevel.im.model.impl;

import com.syvevel.im.api.SendCardMsgModel;
import com.syvevel.message.CardMessageSender;

import java.lang.ref.WeakReference;

import com.log.Logger;

public class SendCardMsgModelImpl implements SendCardMsgModel {
	private String TAG = "SendCardMsgModelimpl";
	private String userId;
	private String recvId;
	private int msgType;
	private String content;
	private String imageUrl;
	private String realImageUrl;
	private String msgKind;
	private String userInfo;
	private String unusedText;
	private String unusedTextS;
	private String spareText;
	private String spareTextS;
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
	 * The ten arguments go to CardMessageSender in the same order, with spareText and spareTextS
	 * as the last two.
	 */
	public  SendCardMsgModelImpl(String userId,
			String recvId,
			int msgType,
			String content,
			String imageUrl,
			String realImageUrl,
			String msgKind,
			String userInfo,
			String spareText,
			String spareTextS){
		
		this.userId = userId;
		this.recvId = recvId;
		this.msgType = msgType;
		this.content = content;
		this.imageUrl = imageUrl;
		this.realImageUrl = realImageUrl;
		this.msgKind = msgKind;
		this.userInfo = userInfo;
		this.spareText = spareText;
		this.spareTextS = spareTextS;
	}
	
	
	@Override
	public void execute() {
		// A WeakReference can be cleared as soon as no strong reference to the sender remains,
		// which is sooner than the soft references used elsewhere.
		WeakReference<CardMessageSender> ref = new WeakReference<CardMessageSender>(
				new CardMessageSender(userId, recvId, msgType, content,
						imageUrl, realImageUrl, msgKind,
						userInfo,spareText,spareTextS)); // 创建的是一个弱引用
		// If the sender is already gone, nothing is sent and no callback fires.
		if (ref != null && ref.get() != null) {
				ref.get().setSuccessListener(new CardMessageSender.CardSendSuccessListener() {

			
			@Override
			public void onSendSuccess(String result) {
				try { 
					Logger.log(TAG, "onSuccess------------》model回调获取数据" +result);
					if (successListener != null) {
						successListener.onSuccess(result);
					}
					ref.get().cancelSend(); 
				} catch (final Exception e) {
					Logger.log(TAG, e.toString());
					// Here the catch also checks ref.get() before cancelling, so a cleared
					// reference does not throw a second time.
					if (ref != null && ref.get() != null) {
						ref.get().cancelSend();
					}
				}
			}
			
		});
			ref.get().setErrorListener(new CardMessageSender.CardSendErrorListener() {

			@Override
			public void onSendError(String result) {
				try {
					
					Logger.log(TAG, "onError------------》model回调获取数据" +result);
					if (errorListener != null) { 
						errorListener.onError(result);
					}
					ref.get().cancelSend();  
				} catch (final Exception e) {
					Logger.log(TAG, e.toString());
					if (ref != null && ref.get() != null) {
						ref.get().cancelSend();
					}
				}
			}
		});
			// Called after both listeners are registered.
			ref.get().send();
	}
	}

}
