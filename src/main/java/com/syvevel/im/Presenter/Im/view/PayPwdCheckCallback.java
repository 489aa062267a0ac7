/*
 * Reports a PayPwd check outcome as a success or error string.
 */
package com.syvevel.im.Presenter.Im.view;

public interface PayPwdCheckCallback {
    void onSuccess(String str);

    void onError(String str);
}
