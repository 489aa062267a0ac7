/*
 * Declares one no-argument, no-result execute() command for implementers.
 */
package com.syvevel.im.Presenter.Im.request;

public interface Request2 {
    void execute();
}
