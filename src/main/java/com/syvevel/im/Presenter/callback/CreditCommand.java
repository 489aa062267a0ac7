package com.syvevel.im.Presenter.callback;

/**
 * The request that CreditPresenter and RefferPresenter run (CreditImpl, request.CreditPresenter):
 * execute sends it.
 */
public interface CreditCommand {

    void execute();

}
