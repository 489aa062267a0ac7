package com.syvevel.im.tryant.model.task;

import java.io.Serializable;

/**
 * One task of the task hall list (get_all_list, get_again_sort).
 */
public class TaskHallInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String id;
    public String title;
    public String taskClass;
    public String taskIcon;
    public String userGoldOne;
    public String vipGoldOne;
    public String totalNum;
    public String completeNum;
    public String doneStatus;
    public String extraInfo;
}
