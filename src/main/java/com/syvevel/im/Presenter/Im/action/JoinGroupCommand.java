package com.syvevel.im.Presenter.Im.action;

/**
 * Looks up a group to join from a scanned code (SearchGroupPresenter): execute sends the request.
 */
public interface JoinGroupCommand {
    void execute();
}
