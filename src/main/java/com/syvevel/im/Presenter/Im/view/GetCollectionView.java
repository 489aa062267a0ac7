package com.syvevel.im.Presenter.Im.view;

/**
 * Receives one collection entry: onShow with the reply data, onHide with the error text.
 */
public interface GetCollectionView {
    void onShow(String data);

    void onHide(String error);
}
