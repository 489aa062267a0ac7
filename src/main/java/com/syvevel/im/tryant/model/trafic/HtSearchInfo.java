package com.syvevel.im.tryant.model.trafic;

/** Ht search info, as the server lists it (fields named by the screens and adapters that read them). */
public class HtSearchInfo {

    public String imageUrl;
    public String title;
    public String doneAmount;
    public String totalAmount;
    public String reward;
    public String vipGold;
    public String url;
}
