package com.syvevel.im.tryant.model.task;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The detail of a task the user published (get_mypublish_info).
 */
public class MyPubDetailInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String id;
    public String userId;
    public String username;
    public String title;
    public String taskClass;
    public String classId;
    public String needId;
    public String need;
    public String url;
    public String taskIcon;
    public String goldOne;
    public String originGold;
    public String totalGold;
    public String benefeVal;
    public String froze;
    public String totalNum;
    public String completeNum;
    public String successNum;
    public String pendNum;
    public String errorNum;
    public String createTime;
    public ArrayList<String> stepTitles;
    public ArrayList<String> stepDescs;
    public ArrayList<String> stepImages;
}
