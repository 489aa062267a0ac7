package com.syvevel.im.Presenter.Im.action;

/**
 * The request that SendSystemRedpacketPresenter sends (SendRedpacketModelImpl); results arrive through the request's own callbacks.
 */
public interface SendSystemRedpacketCommand {
    void execute();
}
