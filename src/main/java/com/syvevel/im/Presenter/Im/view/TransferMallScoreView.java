package com.syvevel.im.Presenter.Im.view;

/**
 * Receives the reply to a mall credits transfer: onMallScoreTransferred on success,
 * onTransferMallScoreFailed on error.
 */
public interface TransferMallScoreView {
    void onMallScoreTransferred(String result);

    void onTransferMallScoreFailed(String error);
}
