package com.syvevel.im.tryant.model.cpc;

/** Cpc search task, as the server lists it (fields named by the screens and adapters that read them). */
public class CpcSearchTask {

    public String iconUrl;
    public String title;
    public String reward;
    public String vipGold;
}
