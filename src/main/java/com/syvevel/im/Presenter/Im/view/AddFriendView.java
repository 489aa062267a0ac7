package com.syvevel.im.Presenter.Im.view;

/**
 * Reports the outcome through onSuccess or onError, each with one string.
 */
public interface AddFriendView {
    void onSuccess(String str);

    void onError(String str);
}
