/*
 * Plain holder of eight public string fields describing a payment, with no behaviour.
 */
package com.syvevel.im.tryant.model.trafic.buy;

public class TrafficOrder {

    public String payMethod;
    public String payAmount;
    public String payStatus;
    public String payTime;
    public String id;
    public String orderId;
    public String url;
    public String totalGold;
}
