package com.syvevel.im.Presenter.Im.view;

/**
 * Receives the reply of a collection delete: the raw result on success, the error text on failure.
 */
public interface DelCollectionView {
    void onSuccess(String result);

    void onFailure(String error);
}
