/*
 * Callback interface with onSuccess and onError, each taking a string.
 */
package com.syvevel.im.Presenter.Im.view;

public interface ContactCallback {
    void onSuccess(String str);

    void onError(String str);
}
