/*
 * Command contract whose execute, in GetHotDynamicListImpl, starts a DynamicListLoader fetch.
 */
package com.syvevel.im.Presenter.Im.action;

public interface GetHotDynamicList {
    void execute();
}
