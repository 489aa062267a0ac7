package com.syvevel.im.Presenter.Im.action;

/**
 * The request that ModifyGroupNickPresenter sends (ModifyGroupNick); results arrive through the request's own callbacks.
 */
public interface ModifyGroupNickCommand {
    void execute();
}
