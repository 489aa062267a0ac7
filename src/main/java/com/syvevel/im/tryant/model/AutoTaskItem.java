package com.syvevel.im.tryant.model;

/** Auto task item, as the server lists it (fields named by the screens and adapters that read them). */
public class AutoTaskItem {

    public String imageUrl;
    public String id;
    public String ownerId;
    public String userId;
    public String siteName;
    public String url;
    public String createTime;
    public String goldOne;
    public String totalGold;
    public String surfLimit;
    public String surfedCount;
    public String frozen;
}
