/*
 * Plain holder of an id, a name, a value and a unit, all of them strings.
 */
package com.syvevel.im.tryant.model.cpc;

public class CpcStat {
    public String id;
    public String name;
    public String value;
    public String unit;
}
