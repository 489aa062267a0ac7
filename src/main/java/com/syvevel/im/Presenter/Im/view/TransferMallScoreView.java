package com.syvevel.im.Presenter.Im.view;

/**
 * Receives the reply to a mall credits transfer: onOpen on success, onClose on error.
 */
public interface TransferMallScoreView {
    void onOpen(String result);

    void onClose(String error);
}
