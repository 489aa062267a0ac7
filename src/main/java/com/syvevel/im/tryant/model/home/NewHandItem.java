package com.syvevel.im.tryant.model.home;

// 新手任务 (one row of the new-hand task list)
public class NewHandItem {
    public String id;
    public String type;
    public String order;
    public String title;
    public String goldNum;
    public String status;
    public String guideUrl;
}
