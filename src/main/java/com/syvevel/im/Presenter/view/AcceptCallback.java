package com.syvevel.im.Presenter.view;

/**
 * Accept outcomes use prefixed names so they do not clash with other callbacks.
 */
public interface AcceptCallback {
      void onAcceptSuccess(String result);
       void onAcceptError(String errorMsg);
}
