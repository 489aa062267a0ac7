/*
 * Implement onSuccess and onError; each accepts one string argument.
 */
package com.syvevel.im.Presenter.Im.view;

public interface ChatPresenterCallback {
    void onSuccess(String str);

    void onError(String str);
}
