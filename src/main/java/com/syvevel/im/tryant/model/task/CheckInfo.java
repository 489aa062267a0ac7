/*
 * Serializable holder of twelve public string fields that can be put in an Intent or Bundle extra,
 * with no logic of its own.
 */
package com.syvevel.im.tryant.model.task;

import java.io.Serializable;

public class CheckInfo implements Serializable {
    /**
     * A fixed id keeps serialized forms compatible while the field set stays the same.
     */
    private static final long serialVersionUID = 1L;
    public String taskName;
    public String taskType;
    public String checkStatus;
    public String checkMessage;
    public String checkTime;
    public String checkUser;
    public String id;
    public String submitId;
    public String submitName;
    public String createTime;
    public String taskIcon;
    public String title;
}
