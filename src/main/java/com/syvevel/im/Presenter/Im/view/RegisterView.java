package com.syvevel.im.Presenter.Im.view;

/**
 * The register screen's side of RegisterPresenter: the server's reply on success or failure.
 */
public interface RegisterView {
    void onSuccess(String result);

    void onFailure(String result);
}
