/*
 * Outcome strings go to onCancelBlackFriendSuccess or to onCancelBlackFriendError.
 */
package com.syvevel.im.Presenter.Im.view;

public interface CancelBlackFriendView {
    void onCancelBlackFriendSuccess(String str);

    void onCancelBlackFriendError(String str);
}
