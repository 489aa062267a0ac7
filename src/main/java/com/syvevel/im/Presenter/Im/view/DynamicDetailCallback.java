/*
 * Display callbacks showGetDynamicSuccess and showGetDynamicError, each given one string.
 */
package com.syvevel.im.Presenter.Im.view;

public interface DynamicDetailCallback {
    void showGetDynamicSuccess(String str);

    void showGetDynamicError(String str);
}
