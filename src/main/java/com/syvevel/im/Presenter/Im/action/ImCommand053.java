package com.syvevel.im.Presenter.Im.action;

/**
 * Looks up a group to join from a scanned code (SearchGroupPresenter): execute sends the request.
 */
public interface ImCommand053 {
    void execute();
}
