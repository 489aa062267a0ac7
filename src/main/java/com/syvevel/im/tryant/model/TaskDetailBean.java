package com.syvevel.im.tryant.model;

import java.io.Serializable;

/** Task detail bean, as the server lists it (fields named by the screens and adapters that read them). */
public class TaskDetailBean implements Serializable {

    public String id;
    public String userId;
    public String username;
    public String siteName;
    public String url;
    public String createTime;
    public String totalNum;
    public String goldOne;
    public String totalGold;
    public String originGold;
    public String benefeVal;
    public String froze;
    public String completeNum;
    public String userImg;
}
