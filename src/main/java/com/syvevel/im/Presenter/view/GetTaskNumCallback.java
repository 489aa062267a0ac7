package com.syvevel.im.Presenter.view;

/**
 * The answer of GetTaskNumPresenter: onTaskNumLoaded with the reply, onTaskNumFailed with the
 * error.
 */
public interface GetTaskNumCallback {
      void onTaskNumLoaded(String result);
       void onTaskNumFailed(String errorMsg);
}
