/*
 * Receives the Alipay info string on success, or the error string.
 */
package com.syvevel.im.Presenter.Im.view;

public interface AuthInfoView {
    void onGetAlipayInfoSuccess(String str);

    void onGetAlipayInfoError(String str);
}
