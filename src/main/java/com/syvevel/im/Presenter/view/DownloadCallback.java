package com.syvevel.im.Presenter.view;

/**
 * Download outcomes are reported as a result string or an error string.
 */
public interface DownloadCallback {
     void onSuccess(String result);
     void onError(String errorMsg);
}
