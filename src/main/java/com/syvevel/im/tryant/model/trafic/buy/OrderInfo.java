package com.syvevel.im.tryant.model.trafic.buy;

public class OrderInfo {

    public String orderNo;
    public String orderTime;
    public String orderStatus;
    public String orderPrice;
}
