package com.syvevel.im.Presenter.Im.action;

/**
 * Loads the region list; the result goes to the implementation's callbacks.
 */
public interface GetRegionList {
    void execute();
}
