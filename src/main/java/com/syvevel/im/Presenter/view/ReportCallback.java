package com.syvevel.im.Presenter.view;

/**
 * The Report prefix keeps these methods apart from generic onSuccess/onError.
 */
public interface ReportCallback {
     void onReportSuccess(String result);
     void onReportError(String errorMsg);
}
