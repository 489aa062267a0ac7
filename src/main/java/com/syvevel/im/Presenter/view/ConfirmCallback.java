package com.syvevel.im.Presenter.view;

/**
 * Confirmation outcomes are delivered as one result string or one error string.
 */
public interface ConfirmCallback {
     void onSuccess(String result);
      void onError(String errorMsg);
}
