/*
 * Delivers one string to onSuccess on success, or to onError.
 */
package com.syvevel.im.Presenter.Im.view;

public interface AddGroupCallback {

    void onSuccess(String jsonString);

    void onError(String jsonString);
}
