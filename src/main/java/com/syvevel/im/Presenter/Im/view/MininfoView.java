package com.syvevel.im.Presenter.Im.view;

/**
 * A view contract whose success and error methods both take string payloads.
 */
public interface MininfoView {
    void onSuccess(String str);

    void onError(String str);
}
