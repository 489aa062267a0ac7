/*
 * Serializable holder of twelve public string fields with a fixed serialVersionUID; it has no
 * logic.
 */
package com.syvevel.im.tryant.model.task;

import java.io.Serializable;

public class WaitCheckInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String taskName;
    public String taskType;
    public String waitStatus;
    public String waitMessage;
    public String submitTime;
    public String submitUser;
    public String id;
    public String submitId;
    public String submitName;
    public String createTime;
    public String taskIcon;
    public String title;
}
