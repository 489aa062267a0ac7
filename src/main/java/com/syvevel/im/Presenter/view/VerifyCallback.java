package com.syvevel.im.Presenter.view;

/**
 * Verification outcomes come as a result string or an error string.
 */
public interface VerifyCallback {
     void onSuccess(String result);
     void onError(String errorMsg);
}
