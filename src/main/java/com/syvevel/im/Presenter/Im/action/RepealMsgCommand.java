package com.syvevel.im.Presenter.Im.action;

/**
 * The message withdrawal that FeaturePresenter runs (RepealMsgModel); results arrive through the model's own callbacks.
 */
public interface RepealMsgCommand {
    void execute();
}
