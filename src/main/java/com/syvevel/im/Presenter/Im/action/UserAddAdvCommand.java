package com.syvevel.im.Presenter.Im.action;

/**
 * Starts one request; its outcome goes to the listeners set on the implementing request.
 */
public interface UserAddAdvCommand {
    void execute();
}
