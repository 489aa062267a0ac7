package com.syvevel.im.Presenter.Im.view;

/**
 * Answer of an Alipay cash-out (AlipayGetCashPresenter): onCashOutDone gets the reply,
 * onCashOutFailed the raw error.
 */
public interface AlipayGetCashView {
    void onCashOutDone(String result);

    void onCashOutFailed(String error);
}
