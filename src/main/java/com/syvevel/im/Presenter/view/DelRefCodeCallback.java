package com.syvevel.im.Presenter.view;

/**
 * The answer of DelRefCodePresenter: onRefCodeDeleted with the reply, onDelRefCodeFailed with the
 * error.
 */
public interface DelRefCodeCallback {
    void onRefCodeDeleted(String result);
    void onDelRefCodeFailed(String errorMsg);
}
