package com.syvevel.im.Presenter.Im.model;

/**
 * Deletes a moment (DelDynamicPresenter): execute sends the request.
 */
public interface DelDynamicCommand {
    void execute();
}
