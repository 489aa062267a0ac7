/*
 * Reports an update reply as a string, or an error message on failure.
 */
package com.syvevel.im.Presenter.view;

public interface UpdateCallback {
      void onSuccess(String result);
      void onError(String errorMsg);
}
