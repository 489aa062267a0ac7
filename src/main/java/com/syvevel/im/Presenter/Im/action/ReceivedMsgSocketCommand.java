package com.syvevel.im.Presenter.Im.action;

/**
 * The socket listener that ReceivedMsgSocketPresenter starts; messages arrive through its own callbacks.
 */
public interface ReceivedMsgSocketCommand {
    void execute();
}
