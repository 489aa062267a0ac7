package com.syvevel.im.tryant.model.task;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A task as the doing screen shows it: its steps, its reward and what the taker handed in.
 */
public class TaskMakeInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String taskId;
    public String doneId;
    public String userId;
    public String userName;
    public String title;
    public String taskIcon;
    public String taskClass;
    public String url;
    public String grade;
    public String need;
    public String matter;
    public String userGoldOne;
    public String vipGoldOne;
    public String createTime;
    public String doneStatus;
    public String doneContent;
    public String doneImageUrl;
    public boolean showResult;
    public boolean isModify;
    public ArrayList<String> stepTitles;
    public ArrayList<String> stepDescs;
    public ArrayList<String> stepImages;
}
