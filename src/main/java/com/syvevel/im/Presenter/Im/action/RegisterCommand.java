package com.syvevel.im.Presenter.Im.action;

/**
 * The register model: execute sends the request.
 */
public interface RegisterCommand {
    void execute();
}
