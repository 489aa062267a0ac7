/*
 * Reports a status result or an error, one string per call.
 */
package com.syvevel.im.Presenter.Im.view;

public interface StatusCallback {
    void onSuccess(String str);

    void onError(String str);
}
