package com.syvevel.im.Presenter.view;

/**
 * Cancel outcomes are passed back as raw strings for the caller.
 */
public interface CancelCallback {
      void onSuccess(String result);
      void onError(String errorMsg);
}
