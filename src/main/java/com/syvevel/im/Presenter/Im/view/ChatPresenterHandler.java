/*
 * Single-method callback asking the implementer to remove a given ChatMessage.
 */
package com.syvevel.im.Presenter.Im.view;

import com.syvevel.im.bean.ChatMessage;

public interface ChatPresenterHandler {
    void removeMessage(ChatMessage chatMessage);
}
