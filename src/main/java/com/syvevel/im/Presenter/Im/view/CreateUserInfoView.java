/*
 * Notified with a string through onSuccess, or through onError on failure.
 */
package com.syvevel.im.Presenter.Im.view;

public interface CreateUserInfoView {
    void onSuccess(String str);

    void onError(String str);
}
