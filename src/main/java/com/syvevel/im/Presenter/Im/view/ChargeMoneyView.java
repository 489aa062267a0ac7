/*
 * Receives charge outcome strings via onChargeSuccess or onChargeError callbacks.
 */
package com.syvevel.im.Presenter.Im.view;

public interface ChargeMoneyView {
    void onChargeSuccess(String str);

    void onChargeError(String str);
}
