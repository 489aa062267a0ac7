package com.syvevel.im.view;

/**
 * The reply to sending a card message (SendCardMsgPresenter): onSendCardMsgDone with the
 * reply, onSendCardMsgFailed with the error reply.
 */
public interface SendCardMsgView {
	void onSendCardMsgDone(String result);

	void onSendCardMsgFailed(String result);
}
