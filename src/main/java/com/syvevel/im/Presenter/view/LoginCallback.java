package com.syvevel.im.Presenter.view;

/**
 * Login outcomes arrive as a raw result string or an error message.
 */
public interface LoginCallback {
      void onSuccess(String result);
     void onError(String errorMsg);
}
