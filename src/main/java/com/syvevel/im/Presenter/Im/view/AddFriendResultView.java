package com.syvevel.im.Presenter.Im.view;

/**
 * Has the same shape as AddFriendView, with one string per outcome.
 */
public interface AddFriendResultView {
    void onSuccess(String str);

    void onError(String str);
}
