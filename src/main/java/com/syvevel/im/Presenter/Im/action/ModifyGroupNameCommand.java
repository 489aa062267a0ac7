package com.syvevel.im.Presenter.Im.action;

/**
 * Renames a group: start sends the request, stop cancels it.
 */
public interface ModifyGroupNameCommand {
    void start();

    void stop();
}
