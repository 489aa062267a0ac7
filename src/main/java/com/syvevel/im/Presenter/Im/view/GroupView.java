/*
 * On success gets a ChatMessage object; on failure, an error string.
 */
package com.syvevel.im.Presenter.Im.view;

import com.syvevel.im.bean.ChatMessage;

public interface GroupView {

    void onSuccess(ChatMessage chatMessage);

    void onError(String error);

}
