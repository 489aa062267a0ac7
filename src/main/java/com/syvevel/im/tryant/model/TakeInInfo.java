package com.syvevel.im.tryant.model;

/** Take in info, as the server lists it (fields named by the screens and adapters that read them). */
public class TakeInInfo {

    public String surfId;
    public String realPrice;
    public String ip;
    public String createTime;
    public String siteName;
    public String stopSec;
    public String surfIcon;
    public String url;
    public String userId;
    public String publishName;
    public String isVip;
    public String taskId;
}
