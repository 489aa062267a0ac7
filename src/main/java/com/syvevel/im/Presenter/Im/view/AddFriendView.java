/*
 * Implementers get onAddFriendSuccess or onAddFriendError, each with one string.
 */
package com.syvevel.im.Presenter.Im.view;

public interface AddFriendView {
    void onAddFriendSuccess(String str);

    void onAddFriendError(String str);
}
