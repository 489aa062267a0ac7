package com.syvevel.im.tryant.model.cpc;

/** Cpc take in detail, as the server lists it (fields named by the screens and adapters that read them). */
public class CpcTakeInDetail {

    public String advId;
    public String subAnswer;
    public String ipAddress;
    public String realPrice;
    public String isReport;
    public String createTime;
    public String advTitle;
    public String advIcon;
    public String isVip;
    public String username;
    public String sysReply;
}
