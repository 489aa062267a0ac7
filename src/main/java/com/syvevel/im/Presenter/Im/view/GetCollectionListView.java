package com.syvevel.im.Presenter.Im.view;

/**
 * Receives a page of the collection list, or the error text.
 */
public interface GetCollectionListView {
    void onSuccess(String result);

    void onFailure(String error);
}
