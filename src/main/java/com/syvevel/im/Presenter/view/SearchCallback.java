/*
 * Reports a search reply as a string, or an error message on failure.
 */
package com.syvevel.im.Presenter.view;

public interface SearchCallback {
      void onSuccess(String result);
     void onError(String errorMsg);
}
