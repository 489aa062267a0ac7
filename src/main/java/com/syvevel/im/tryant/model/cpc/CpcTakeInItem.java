package com.syvevel.im.tryant.model.cpc;

/** Cpc take in item, as the server lists it (fields named by the screens and adapters that read them). */
public class CpcTakeInItem {

    public String iconUrl;
    public String taskId;
    public String advTitle;
    public String realPrice;
    public String isReport;
    public String detail;
    public String username;
    public String createTime;
}
