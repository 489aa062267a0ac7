package com.syvevel.im.Presenter.Im.view;

/**
 * Receives the outcome of signing a task: onOpen2 on success, onClose with the error.
 */
public interface SetSignView {
    void onOpen2(String result);

    void onClose(String result);
}
