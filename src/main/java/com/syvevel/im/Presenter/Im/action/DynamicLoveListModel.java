package com.syvevel.im.Presenter.Im.action;

/**
 * Loads the list of users who liked a moment (GetDynamicLoveListPresenter): execute sends the request.
 */
public interface DynamicLoveListModel {
    void execute();
}
