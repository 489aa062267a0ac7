/*
 * Success and error callbacks each receive a string and a ChatMessage.
 */
package com.syvevel.im.Presenter.Im.view;

import com.syvevel.im.bean.ChatMessage;

public interface ChatEventListener {
    void onSuccess(String str, ChatMessage chatMessage);

    void onError(String str, ChatMessage chatMessage);
}
