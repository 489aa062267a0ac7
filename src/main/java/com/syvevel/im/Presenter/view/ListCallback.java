package com.syvevel.im.Presenter.view;

/**
 * The List prefix keeps these methods apart from other callback methods.
 */
public interface ListCallback {
    void onListSuccess(String result);
    void onListError(String errorMsg);
}
