package com.syvevel.im.tryant.model.task;

import java.util.ArrayList;
import org.json.JSONArray;

/**
 * What a publisher fills in for a new or modified task.
 */
public class PublishTaskParams {
    public String userId;
    public String typeId;
    public String needId;
    public String url;
    public String title;
    public String amount;
    public String price;
    public String iconUrl;
    public JSONArray steps;
    public ArrayList<String> stepTitles;
    public ArrayList<String> stepTexts;
}
