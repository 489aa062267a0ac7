/*
 * Shows a withdrawal result through showWithdrawSuccess or showWithdrawError, with text.
 */
package com.syvevel.im.Presenter.Im.view;

public interface CashAccountView {
    void showWithdrawSuccess(String str);

    void showWithdrawError(String str);
}
