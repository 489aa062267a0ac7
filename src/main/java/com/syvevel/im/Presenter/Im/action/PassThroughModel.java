package com.syvevel.im.Presenter.Im.action;

/**
 * The history message fetch that PassThroughPresenter runs (HistoryMsgPresenter); results arrive through the model's own callbacks.
 */
public interface PassThroughModel {
    void execute();
}
