package com.syvevel.im.Presenter.Im.view;

/**
 * Receives the outcome of a VIP promotion: the server's reply on success (onOpen) or on failure
 * (onClose).
 */
public interface PromoteVipView {
    void onOpen(String result);

    void onClose(String result);
}
