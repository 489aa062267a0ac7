package com.syvevel.im.Presenter.Im.action;

/**
 * Loads the province list; the result goes to the implementation's callbacks.
 */
public interface GetProvinceList {
    void execute();
}
