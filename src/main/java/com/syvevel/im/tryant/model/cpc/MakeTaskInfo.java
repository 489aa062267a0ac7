package com.syvevel.im.tryant.model.cpc;

import java.io.Serializable;

import java.util.ArrayList;

/** Make task info, as the server lists it (fields named by the screens and adapters that read them). */
public class MakeTaskInfo implements Serializable {

    public String advIcon;
    public String publisher;
    public String grade;
    public String goldReward;
    public String createTime;
    public String advTitle;
    public String advUrl;
    public String advId;
    public String publishId;
    public String ansRequest;
    public ArrayList<String> stepDescriptions;
    public ArrayList<String> stepImages;
    public String userName;
}
