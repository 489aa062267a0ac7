package com.syvevel.im.Presenter.view;

/**
 * Export outcomes use prefixed method names and plain string payloads.
 */
public interface ExportCallback {
     void onSuccess(String result);
     void onError(String errorMsg);
}
