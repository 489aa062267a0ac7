package com.syvevel.im.Presenter.Im.view;

/**
 * Receives the outcome of refusing a friend request.
 */
public interface RefuseAskAddFriendView {
    void onAddFriendRequested(String result);

    void onRefuseFailed(String result);
}
