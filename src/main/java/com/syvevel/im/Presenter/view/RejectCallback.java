package com.syvevel.im.Presenter.view;

/**
 * The Reject prefix separates these methods from the accept and generic callbacks.
 */
public interface RejectCallback {
     void onRejectSuccess(String result);
      void onRejectError(String errorMsg);
}
