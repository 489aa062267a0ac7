/*
 * Plain holder of a name, a value and a unit, all kept as strings.
 */
package com.syvevel.im.tryant.model.trafic;

public class TrafficItemInfo {

    public String trafficName;
    public String trafficValue;
    public String trafficUnit;

}
