package com.syvevel.im.Presenter.Im.view;

/**
 * Told the result of deleting a moment: onClose on success, onOpen on failure.
 */
public interface DelDynamicView {
    void onClose(String data);

    void onOpen(String data);
}
