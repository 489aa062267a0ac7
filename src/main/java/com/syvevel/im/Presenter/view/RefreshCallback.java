package com.syvevel.im.Presenter.view;

/**
 * A refresh reports a result string on success or a message on failure.
 */
public interface RefreshCallback {
     void onSuccess(String result);
     void onError(String errorMsg);
}
