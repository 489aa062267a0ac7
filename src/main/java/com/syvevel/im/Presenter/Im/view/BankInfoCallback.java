/*
 * Generic success/error pair; both methods take a single string argument.
 */
package com.syvevel.im.Presenter.Im.view;

public interface BankInfoCallback {
    void onSuccess(String str);

    void onError(String str);
}
