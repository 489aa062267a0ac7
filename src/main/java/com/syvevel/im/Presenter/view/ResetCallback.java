package com.syvevel.im.Presenter.view;

/**
 * A reset reports either a result string or an error message string.
 */
public interface ResetCallback {
     void onSuccess(String result);
     void onError(String errorMsg);
}
