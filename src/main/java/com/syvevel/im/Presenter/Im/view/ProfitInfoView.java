package com.syvevel.im.Presenter.Im.view;

/**
 * Receives the profit info (ProfitInfoPresenter).
 */
public interface ProfitInfoView {
    void onProfitInfoSuccess(String result);

    void onProfitInfoError(String result);
}
