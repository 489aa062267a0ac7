package com.syvevel.im.Presenter.Im.view;

/**
 * Told the result of taking back a like: onHide on success, onShow on failure.
 */
public interface CancelLoveView {
    void onHide(String data);

    void onShow(String data);
}
