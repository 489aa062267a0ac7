package com.syvevel.im.Presenter.callback;

/**
 * The request that GetTaskNumPresenter runs (TaskNumPresenter): execute sends it.
 */
public interface GetTaskNumCommand {

    void execute();
}
