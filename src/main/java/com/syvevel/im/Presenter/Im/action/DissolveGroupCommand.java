package com.syvevel.im.Presenter.Im.action;

/**
 * Dissolves a group (its host only); the result goes to the implementation's listeners.
 */
public interface DissolveGroupCommand {
    void execute();
}
