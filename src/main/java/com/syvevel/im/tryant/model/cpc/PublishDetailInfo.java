package com.syvevel.im.tryant.model.cpc;

import java.io.Serializable;

import java.util.ArrayList;
import java.util.List;

/** Publish detail info, as the server lists it (fields named by the screens and adapters that read them). */
public class PublishDetailInfo implements Serializable {

    public String title;
    public String url;
    public String amount;
    public String price;
    public String totalGold;
    public String iconUrl;
    public List<String> stepTexts;
    public List<String> ansResults;
    public List<String> stepImages;
    public List<String> ansRequests;
    public List<String> ansMatches;
    public String taskId;
    public String adsPlanId;
    public String id;
    public String advTitle;
    public String advUrl;
    public String totalNum;
    public String goldOne;
    public String originGold;
    public String benefeVal;
    public String completeNum;
    public String method;
    public String methodNum;
    public String createTime;
    public String froze;
    public String username;
    public String advIcon;
    public ArrayList<String> describList;
    public ArrayList<String> imageList;
    public ArrayList<String> answerMatchList;
    public ArrayList<String> answerResultList;
    public ArrayList<String> answerRequestList;
}
