/*
 * Shows a RefCode result or its error, each as one string.
 */
package com.syvevel.im.Presenter.Im.view;

public interface CreditResultListener {
    void showGetRefCodeSuccess(String str);

    void showGetRefCodeError(String str);
}
