package com.syvevel.im.Presenter.Im.action;

/**
 * The request that ProfitInfoPresenter sends (GetProfitInfoImpl); results arrive through the request's own callbacks.
 */
public interface GetProfitInfo {
    void execute();
}
