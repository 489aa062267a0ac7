package com.syvevel.im.Presenter.Im.view;

/**
 * Told when a message is added to or removed from a conversation.
 */
public interface MessageListener {
    void onMessageAdded(String s);

    void onMessageRemoved(String s);
}
