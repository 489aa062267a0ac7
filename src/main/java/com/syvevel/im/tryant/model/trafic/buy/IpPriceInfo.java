/*
 * Serializable holder of eight price and amount fields, all kept as strings, so callers must parse
 * any numbers themselves.
 */
package com.syvevel.im.tryant.model.trafic.buy;

import java.io.Serializable;

public class IpPriceInfo implements Serializable {

    public String ipName;
    public String ipPrice;
    public String ipUnit;
    public String amount;
    public String price;
    public String ipNum;
    public String goldAmt;
    public String iptId;
}
