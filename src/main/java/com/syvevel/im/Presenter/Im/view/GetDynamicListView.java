package com.syvevel.im.Presenter.Im.view;

/**
 * Receives a user's dynamic list (GetDynamicListPresenter): onSuccess with the reply, onFailure with the error.
 */
public interface GetDynamicListView {
    void onSuccess(String result);

    void onFailure(String result);
}
