package com.syvevel.im.Presenter.Im.action;

/**
 * Looks up the mall username: execute sends the request, results arrive through listeners.
 */
public interface MallUsernameModel {
    void execute();
}
