package com.syvevel.im.Presenter.Im.action;

/**
 * Binds a bank card: execute sends the request.
 */
public interface AddBankInfoModel {
    void execute();
}
