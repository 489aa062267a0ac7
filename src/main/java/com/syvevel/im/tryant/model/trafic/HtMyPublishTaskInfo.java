package com.syvevel.im.tryant.model.trafic;

/** Ht my publish task info, as the server lists it (fields named by the screens and adapters that read them). */
public class HtMyPublishTaskInfo {

    public String id;
    public String userId;
    public String siteName;
    public String url;
    public String unitPrice;
    public String surfedCount;
    public String surfLimit;
    public String totalGold;
    public String stopSec;
    public String createTime;
    public String surfIcon;
    public String frozen;
}
