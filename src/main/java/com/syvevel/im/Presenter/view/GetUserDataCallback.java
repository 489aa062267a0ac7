package com.syvevel.im.Presenter.view;

/**
 * The answer of GetUserDataPresenter: onUserDataLoaded with the reply, onUserDataFailed with the
 * error.
 */
public interface GetUserDataCallback {
     void onUserDataLoaded(String result);
      void onUserDataFailed(String errorMsg);
}
