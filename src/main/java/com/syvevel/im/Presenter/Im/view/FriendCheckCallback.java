package com.syvevel.im.Presenter.Im.view;

/**
 * Both outcomes deliver a single string parameter named jsonString.
 */
public interface FriendCheckCallback {

    void onSuccess(String jsonString);

    void onError(String jsonString);
}
