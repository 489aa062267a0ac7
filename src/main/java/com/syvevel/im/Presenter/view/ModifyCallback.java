package com.syvevel.im.Presenter.view;

/**
 * Modify outcomes use prefixed method names and plain string payloads.
 */
public interface ModifyCallback {
    void onModifySuccess(String result);
    void onModifyError(String errorMsg);
}
