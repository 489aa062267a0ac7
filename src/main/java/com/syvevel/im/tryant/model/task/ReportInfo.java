/*
 * Serializable holder of four strings with a fixed serialVersionUID, so instances can travel in
 * Intent or Bundle extras.
 */
package com.syvevel.im.tryant.model.task;

import java.io.Serializable;

public class ReportInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    public String reason;
    public String detail;
    public String taskId;
    public String taskTitle;
}
