package com.syvevel.im.tryant.model.trafic.buy;

import java.io.Serializable;

import java.util.List;

/** Order detail info, as the server lists it (fields named by the screens and adapters that read them). */
public class OrderDetailInfo implements Serializable {

    public String dayPrice;
    public String ipPerDay;
    public String taskPrice;
    public String placeDays;
    public List<AreaInfo> areaList;
    public String searchWay;
    public String totalPrice;
    public String orderId;
    public String taskId;
    public String id;
    public String url;
    public String ipNum;
    public String goldOne;
    public String compNum;
    public String dayNum;
    public String totalGold;
    public String createTime;
    public String ippv;
    public String searchVal;
    public String ipt;
    public String status;
    public String searchMode;
    public String renewGoldAmt;
    public String searchSelId;
    public int[] regionIds;
}
