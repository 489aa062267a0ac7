package com.syvevel.im.Presenter.view;

/**
 * Query outcomes arrive as raw strings, and callers do any parsing.
 */
public interface QueryCallback {
      void onSuccess(String result);
      void onError(String errorMsg);
}
