package com.syvevel.im.Presenter.Im.action;

/**
 * The request that SetReadMsgPresenter sends (SetMsgReadRequest); results arrive through the request's own callbacks.
 */
public interface SetMsgReadCommand {
    void execute();
}
