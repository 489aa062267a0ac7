/*
 * Pair of single-string callbacks, onSuccess and onError, with no return.
 */
package com.syvevel.im.Presenter.Im.view;

public interface DelMemberCallback {
    void onSuccess(String str);
    void onError(String str);
}
