/*
 * Receives the success or error string of an add-friend request.
 */
package com.syvevel.im.Presenter.Im.view;

public interface AddFriendResultView {
    void onAskAddFriendSuccess(String str);

    void onAskAddFriendError(String str);
}
