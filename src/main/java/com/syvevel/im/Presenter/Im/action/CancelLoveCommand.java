package com.syvevel.im.Presenter.Im.action;

/**
 * Takes back a like of a moment (CancelLovePresenter): execute sends the request.
 */
public interface CancelLoveCommand {
    void execute();
}
