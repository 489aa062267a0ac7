package com.syvevel.im.Presenter.view;

/**
 * Prefixed check methods let one class implement several callback interfaces.
 */
public interface CheckCallback {
    void onCheckSuccess(String result);
    void onCheckError(String errorMsg);
}
