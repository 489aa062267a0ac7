package com.syvevel.im.Presenter.Im.action;

/**
 * Binds an Alipay account to a card; the result goes to the implementation's callbacks.
 */
public interface SetCardAlipayCommand {
    void execute();
}
