package com.syvevel.im.Presenter.Im.action;

/**
 * Binds an Alipay account to a card; the result goes to the implementation's callbacks.
 */
public interface ImCommand074 {
    void execute();
}
