package com.syvevel.im.Presenter.Im.view;

/**
 * Receives the city list reply (GetCityListPresenter).
 */
public interface GetCityListView {
    void onSuccess(String result);

    void onFailure(String error);
}
