package com.syvevel.im.tryant.model.cpc;

/** Cpc task, as the server lists it (fields named by the screens and adapters that read them). */
public class CpcTask {

    public String id;
    public String advTitle;
    public String advIcon;
    public String completeNum;
    public String totalNum;
    public String userGoldOne;
    public String vipGoldOne;
    public String publisher;
    public String publishId;
    public String taskId;
    public String status;
    public String detail;
    public String state;
    public String remark;
}
