package com.syvevel.im.Presenter.Im.view;

/**
 * Receives the reply to sending a system red packet (SendSystemRedpacketPresenter).
 */
public interface SendSystemRedpacketView {
    void onSuccess(String result);

    void onFailure(String result);
}
