package com.syvevel.im.Presenter.view;

/**
 * The answer of GetPushPresenter: onPushLoaded with the reply, onPushFailed with the error.
 */
public interface GetPushCallback {
      void onPushLoaded(String result);
     void onPushFailed(String errorMsg);
}
