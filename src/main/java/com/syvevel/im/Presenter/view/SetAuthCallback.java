package com.syvevel.im.Presenter.view;

/**
 * The answer of SetAuthTask: onSuccess with the reply, onError with the error.
 */
public interface SetAuthCallback {
      void onSuccess(String result);
      void onError(String errorMsg);
}
