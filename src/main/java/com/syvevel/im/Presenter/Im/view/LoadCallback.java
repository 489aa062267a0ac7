package com.syvevel.im.Presenter.Im.view;

import com.syvevel.im.bean.ChatMessage;

import java.util.ArrayList;

/**
 * The loaded messages arrive as ChatMessage objects in a list, and a ready session as its id.
 */
public interface LoadCallback {
    void onSessionReady(String str);

    void onContactListLoaded(ArrayList<ChatMessage> arrayList);
}
