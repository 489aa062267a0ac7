/*
 * Single execute method; SendCardMsgModelImpl implements it through a CardMessageSender.
 */
package com.syvevel.im.api;

public interface SendCardMsgModel {
	void execute();
}
