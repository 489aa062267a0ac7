package com.syvevel.im.tryant.model.trafic.buy;

public class TrafficOrder {

    public String payMethod;
    public String payAmount;
    public String payStatus;
    public String payTime;
}
