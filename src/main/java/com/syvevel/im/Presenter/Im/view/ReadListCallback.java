/*
 * Callback pair in which onSuccess and onError each take one string.
 */
package com.syvevel.im.Presenter.Im.view;

public interface ReadListCallback {
    void onSuccess(String str);

    void onError(String str);
}
