package com.syvevel.im.Presenter.Im.view;

/**
 * Receives the offline pushes relayed by GetListPresenter, or the error text.
 */
public interface ListView {
    void onSuccess(String data);

    void onError(String error);
}
