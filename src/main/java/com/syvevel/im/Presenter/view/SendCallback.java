package com.syvevel.im.Presenter.view;

/**
 * A send reports a result string on success or a message on failure.
 */
public interface SendCallback {
    void onSuccess(String result);
      void onError(String errorMsg);
}
