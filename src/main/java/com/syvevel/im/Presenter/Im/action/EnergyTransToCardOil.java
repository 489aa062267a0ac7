/*
 * Command contract; EnergyTransToCardOilImpl runs one request from its execute.
 */
package com.syvevel.im.Presenter.Im.action;

public interface EnergyTransToCardOil {
    void execute();
}
