/*
 * Plain holder of eight public string fields describing one order, with no behaviour.
 */
package com.syvevel.im.tryant.model.trafic.buy;

public class OrderInfo {

    public String orderNo;
    public String orderTime;
    public String orderStatus;
    public String orderPrice;
    public String id;
    public String orderId;
    public String url;
    public String totalGold;
}
