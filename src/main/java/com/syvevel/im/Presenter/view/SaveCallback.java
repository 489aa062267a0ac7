package com.syvevel.im.Presenter.view;

/**
 * The success result and the error text are both delivered unparsed, as strings.
 */
public interface SaveCallback {
    void onSuccess(String result);
      void onError(String errorMsg);
}
