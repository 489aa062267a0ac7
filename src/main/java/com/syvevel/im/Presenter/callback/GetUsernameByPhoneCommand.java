package com.syvevel.im.Presenter.callback;

/**
 * The request that GetUsernameByPhonePresenter runs (UserNameByPhonePresenter): execute sends it.
 */
public interface GetUsernameByPhoneCommand {

    void execute();
}
