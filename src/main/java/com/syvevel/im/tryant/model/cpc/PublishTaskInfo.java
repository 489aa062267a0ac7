package com.syvevel.im.tryant.model.cpc;

import java.io.Serializable;

import org.json.JSONArray;

import java.util.List;
import java.util.Map;

/** Publish task info, as the server lists it (fields named by the screens and adapters that read them). */
public class PublishTaskInfo implements Serializable {

    public Map<String, String> imagePaths;
    public String needGold;
    public String discount;
    public List<String> descriptions;
    public String title;
    public String url;
    public String amount;
    public String unitPrice;
    public String adsPlan;
    public String vipBenefit;
    public String totalGold;
    public List<String> matchList;
    public JSONArray stepJson;
    public JSONArray answerJson;
    public List<String> reqList;
    public List<String> resList;
    public String goldBalance;
    public String taskIcon;
}
