package com.syvevel.im.Presenter.Im.view;

/**
 * Answer of an Alipay cash-out (AlipayGetCashPresenter): onShow gets the reply, onHide the raw error.
 */
public interface AlipayGetCashView {
    void onShow(String result);

    void onHide(String error);
}
