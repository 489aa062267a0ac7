package com.syvevel.im.Presenter.Im.view;

/**
 * Receives the outcome of a VIP promotion: the server's reply on success (onVipPromoted) or on
 * failure (onPromoteVipFailed).
 */
public interface PromoteVipView {
    void onVipPromoted(String result);

    void onPromoteVipFailed(String result);
}
