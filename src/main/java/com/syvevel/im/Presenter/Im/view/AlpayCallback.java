/*
 * Reports a Unionpay URL result or its error, as one string.
 */
package com.syvevel.im.Presenter.Im.view;

public interface AlpayCallback {
    void onUnionpayUrlSuccess(String str);

    void onUnionpayUrlError(String str);
}
