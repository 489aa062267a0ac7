package com.syvevel.im.Presenter.Im.view;

/**
 * Receives the outcome of agreeing to a friend request (ChattingMyFriendAdapter): the friend's id
 * on success, the error on failure.
 */
public interface ChattingMyFriendView {
    void onAgreedAddFriendSuccess(String friendId);

    void onAgreedAddFriendFailed(String error);
}
