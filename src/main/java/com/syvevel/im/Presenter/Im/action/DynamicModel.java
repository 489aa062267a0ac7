package com.syvevel.im.Presenter.Im.action;

/**
 * Loads one moment's detail (GetDynamicPresenter): execute sends the request.
 */
public interface DynamicModel {
    void execute();
}
