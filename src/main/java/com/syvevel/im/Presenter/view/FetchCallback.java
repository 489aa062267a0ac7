package com.syvevel.im.Presenter.view;

/**
 * A fetch reports either a result string or an error message string.
 */
public interface FetchCallback {
      void onSuccess(String result);
      void onError(String errorMsg);
}
