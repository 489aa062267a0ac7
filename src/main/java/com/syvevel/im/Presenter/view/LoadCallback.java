/*
 * Reports a loaded string reply, or an error message when loading fails.
 */
package com.syvevel.im.Presenter.view;

public interface LoadCallback {
    void onSuccess(String result);
    void onError(String errorMsg);
}
