package com.syvevel.im.Presenter.view;

/**
 * A collect action reports a result string or an error message string.
 */
public interface CollectCallback {
     void onSuccess(String result);
      void onError(String errorMsg);
}
