/*
 * Mutable holder for the values gathered to build an order: strings, two int arrays and two lists
 * of string maps.
 */
package com.syvevel.im.tryant.model.trafic.buy;

import java.util.HashMap;
import java.util.List;

public class OrderParams {

    public String productCode;
    public String productName;
    public String productDesc;
    public String productType;
    public String priceText;
    public String unit;
    public String region;
    /**
     * The arrays and lists start null, not empty, so readers must handle null until a caller
     * assigns them.
     */
    public int[] sizes;
    public List<HashMap<String, String>> attributes;
    public String userInfo;
    public String url;
    public String ippv;
    public int[] regionIds;
    public String searchId;
    public List<HashMap<String, String>> groups;
    public String days;
    public String iptId;
    public String payPass;
}
