package com.syvevel.im.Presenter.Im.view;

/**
 * Answer of the bound bank card query (GetBankInfoPresenter): onOpen gets the reply, onClose the raw error.
 */
public interface GetBankInfoView {
    void onOpen(String result);

    void onClose(String error);
}
