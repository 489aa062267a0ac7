/*
 * Receives one string on success and one on error.
 */
package com.syvevel.im.Presenter.Im.view;

public interface DelFriendView {
    void onSuccess(String str);

    void onError(String str);
}
