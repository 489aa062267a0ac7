package com.syvevel.im.Presenter.Im.view;

/**
 * Receives the hot dynamic list (GetHotDynamicListPresenter).
 */
public interface HotDynamicListCallback {
    void onSuccess(String result);

    void onError(String result);
}
