/*
 * Success yields a ChatMessage object; failure yields only an error string.
 */
package com.syvevel.im.Presenter.Im.view;

import com.syvevel.im.bean.ChatMessage;

public interface ChatView2 {

    void onSuccess(ChatMessage chatMessage);

    void onError(String error);

}
