/*
 * Command contract exposing one execute method that takes and returns nothing.
 */
package com.syvevel.im.Presenter.Im.action;

public interface Payment {
    void execute();
}
