/*
 * Single execute method; GetCardMsgModelImpl implements it with a CardMessageLoader.
 */
package com.syvevel.im.api;

public interface GetCardMsgModel {

	void execute();
}
