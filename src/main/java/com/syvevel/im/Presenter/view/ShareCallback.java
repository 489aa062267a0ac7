package com.syvevel.im.Presenter.view;

/**
 * Share outcomes are reported as a result string or an error string.
 */
public interface ShareCallback {
     void onSuccess(String result);
     void onError(String errorMsg);
}
