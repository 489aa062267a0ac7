package com.syvevel.im.tryant.model.trafic;

/** Publisher info, as the server lists it (fields named by the screens and adapters that read them). */
public class PublisherInfo {

    public String title;
    public String url;
    public String id;
    public String userId;
    public String siteName;
    public String stopSec;
    public String userGoldOne;
    public String vipGoldOne;
    public String completeNum;
    public String surfLimit;
    public String surfIcon;
}
