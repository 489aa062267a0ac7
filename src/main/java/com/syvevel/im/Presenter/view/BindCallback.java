package com.syvevel.im.Presenter.view;

/**
 * Bind outcomes are reported as a result string or an error string.
 */
public interface BindCallback {
    void onSuccess(String result);
    void onError(String errorMsg);
}
