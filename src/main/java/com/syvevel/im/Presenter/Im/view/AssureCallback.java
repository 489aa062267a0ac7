package com.syvevel.im.Presenter.Im.view;

/**
 * Both methods accept one string, and implementers must handle each outcome.
 */
public interface AssureCallback {
    void onSuccess(String str);

    void onError(String str);
}
