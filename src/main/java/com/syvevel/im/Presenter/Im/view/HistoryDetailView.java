package com.syvevel.im.Presenter.Im.view;

/**
 * Receives a page of the card's history detail, or the error.
 */
public interface HistoryDetailView {
    void showHistoryDetailSuccess(String result);

    void showHistoryDetailError(String result);
}
