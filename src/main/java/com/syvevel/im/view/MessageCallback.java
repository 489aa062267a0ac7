/*
 * Callback contract for receiving either plain text or a ChatMessage.
 */
package com.syvevel.im.view;

import com.syvevel.im.bean.ChatMessage;

public interface MessageCallback {
	void onTextMessage(String text);

	void onMessage(ChatMessage message);
}
