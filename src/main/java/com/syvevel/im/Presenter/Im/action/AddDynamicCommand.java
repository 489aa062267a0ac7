package com.syvevel.im.Presenter.Im.action;

/**
 * The request that AddDynamicPresenter sends; results arrive through the request's own callbacks.
 */
public interface AddDynamicCommand {
    void execute();
}
