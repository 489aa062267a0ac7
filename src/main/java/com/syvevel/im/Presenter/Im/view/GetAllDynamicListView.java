package com.syvevel.im.Presenter.Im.view;

/**
 * Receives the all-dynamics list (GetAllDynamicListPresenter).
 */
public interface GetAllDynamicListView {
    void onSuccess(String result);

    void onFailure(String result);
}
