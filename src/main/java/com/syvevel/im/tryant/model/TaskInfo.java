package com.syvevel.im.tryant.model;

import java.io.Serializable;

/** Task info, as the server lists it (fields named by the screens and adapters that read them). */
public class TaskInfo implements Serializable {

    public String title;
    public String goldOne;
    public String siteName;
    public String url;
    public String stopSec;
    public String totalNum;
    public String totalGold;
    public String surfIcon;
    public String taskId;
    public String userId;
    public String createTime;
    public String benefeVal;
    public String completeNum;
    public String image;
    public String username;
    public String froze;
    public String toUserId;
    public String id;
    public String userGoldOne;
    public String vipGoldOne;
    public String surfLimit;
}
