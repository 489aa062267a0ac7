/*
 * Declares a single no-argument execute() action that returns nothing.
 */
package com.syvevel.im.Presenter.Im.request;

public interface Executable {
    void execute();
}
