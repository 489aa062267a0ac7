package com.syvevel.im.tryant.model.cpc;

/** Cpc publish item, as the server lists it (fields named by the screens and adapters that read them). */
public class CpcPublishItem {

    public String iconUrl;
    public String title;
    public String pendingFlag;
    public String id;
    public String gold;
    public String totalNum;
    public String completeNum;
    public String leftoverNum;
    public String frozen;
    public int type;
}
