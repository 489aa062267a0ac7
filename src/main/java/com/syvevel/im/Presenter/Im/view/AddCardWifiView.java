package com.syvevel.im.Presenter.Im.view;

/**
 * Uses single-string callbacks for both the success and the error outcome.
 */
public interface AddCardWifiView {
    void onSuccess(String str);

    void onError(String str);
}
