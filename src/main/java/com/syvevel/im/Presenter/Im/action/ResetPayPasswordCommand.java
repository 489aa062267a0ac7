package com.syvevel.im.Presenter.Im.action;

/**
 * Resets the pay password: execute sends the request.
 */
public interface ResetPayPasswordCommand {
    void execute();
}
