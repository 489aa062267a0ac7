/*
 * Request outcome: a string to onSuccess, or a string to onError.
 */
package com.syvevel.im.Presenter.Im.view;

public interface RequestResultView {
    void onSuccess(String str);

    void onError(String str);
}
