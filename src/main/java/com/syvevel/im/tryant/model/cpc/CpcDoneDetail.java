package com.syvevel.im.tryant.model.cpc;

/** Cpc done detail, as the server lists it (fields named by the screens and adapters that read them). */
public class CpcDoneDetail {

    public String isRead;
    public String submitId;
    public String userId;
    public String advId;
    public String subAnswer;
    public String submitName;
    public String createTime;
    public String image;
    public String advTitle;
    public String ipAddress;
}
