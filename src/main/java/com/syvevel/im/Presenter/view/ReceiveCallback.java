package com.syvevel.im.Presenter.view;

/**
 * The Receive prefix keeps these methods apart from other success/error callbacks.
 */
public interface ReceiveCallback {
      void onReceiveSuccess(String result);
     void onReceiveError(String errorMsg);
}
