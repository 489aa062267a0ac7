package com.syvevel.im.Presenter.Im.view;

import com.syvevel.im.bean.ChatMessage;

import java.util.ArrayList;

/**
 * Success delivers ChatMessage objects in a list, while error delivers a string.
 */
public interface LoadCallback {
    void onError(String str);

    void onSuccess(ArrayList<ChatMessage> arrayList);
}
