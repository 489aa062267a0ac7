package com.syvevel.im.Presenter.Im.action;

/**
 * Searches content for a keyword: execute sends the request.
 */
public interface SearchContentCommand {
    void execute();
}
