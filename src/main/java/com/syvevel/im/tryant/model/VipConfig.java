package com.syvevel.im.tryant.model;


/**
 * The user's VIP state and the VIP rules for publishing (get_userbenefe_val).
 */
public class VipConfig {
    public String isVip;
    public String totalGold;
    public String vipBenefit;
    public String taskVipNeed;
    public String cpcVipNeed;
    public String autoTrafficVipNeed;
    public String manualTrafficVipNeed;
    public String autoTraffVipNeed;
    public String malTraffVipNeed;
}
