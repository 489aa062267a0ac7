/*
 * Reports whether creating a transaction group succeeded, with one string.
 */
package com.syvevel.im.Presenter.Im.view;

public interface AssureCallback {
    void onCreateTransactionGroupSuccess(String str);

    void onCreateTransactionGroupError(String str);
}
