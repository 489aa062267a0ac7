package com.syvevel.im.Presenter.Im.view;

/**
 * A string-only outcome callback with matching success and error signatures.
 */
public interface CancelBlackFriendView {
    void onSuccess(String str);

    void onError(String str);
}
