/*
 * Plain holder of a region name and a region code.
 */
package com.syvevel.im.tryant.model.trafic.buy;

public class BuyRegionInfo {
    public String regionName;
    public String regionCode;
}
