package com.syvevel.im.Presenter.Im.view;

/**
 * A string-based callback in which success and error share the same signature.
 */
public interface ShareCallback {
    void onSuccess(String str);

    void onError(String str);
}
