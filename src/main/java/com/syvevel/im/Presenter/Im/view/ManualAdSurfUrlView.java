package com.syvevel.im.Presenter.Im.view;

/**
 * Receives the manual ad surf url (ManualAdSurfUrlPresenter).
 */
public interface ManualAdSurfUrlView {
    void onSuccess(String result);

    void onError(String result);
}
