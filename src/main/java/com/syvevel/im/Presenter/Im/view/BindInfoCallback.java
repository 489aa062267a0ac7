/*
 * Submit outcome callbacks, onSubmitSuccess or onSubmitError, each given one string.
 */
package com.syvevel.im.Presenter.Im.view;

public interface BindInfoCallback {
    void onSubmitSuccess(String str);

    void onSubmitError(String str);
}
