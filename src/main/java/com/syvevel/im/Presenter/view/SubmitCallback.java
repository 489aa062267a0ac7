/*
 * Distinct method names let one class implement this beside onSuccess/onError callbacks.
 */
package com.syvevel.im.Presenter.view;

public interface SubmitCallback {
      void onSubmitSuccess(String result);
      void onSubmitError(String errorMsg);
}
