package com.syvevel.im.Presenter.Im.action;

/**
 * Leaves a group; the result goes to the implementation's listeners.
 */
public interface ExitGroupCommand {
    void execute();
}
