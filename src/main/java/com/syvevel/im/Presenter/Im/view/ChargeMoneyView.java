package com.syvevel.im.Presenter.Im.view;

/**
 * The outcome is delivered as a single string on either path.
 */
public interface ChargeMoneyView {
    void onSuccess(String str);

    void onError(String str);
}
