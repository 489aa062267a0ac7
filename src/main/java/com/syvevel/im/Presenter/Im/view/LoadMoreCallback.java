/*
 * Receives a string with each success outcome or each error outcome.
 */
package com.syvevel.im.Presenter.Im.view;

public interface LoadMoreCallback {
    void onSuccess(String str);

    void onError(String str);
}
