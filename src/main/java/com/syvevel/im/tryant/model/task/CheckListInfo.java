/*
 * Serializable holder whose two int fields default to 0 and whose two string fields default to
 * null until they are assigned.
 */
package com.syvevel.im.tryant.model.task;

import java.io.Serializable;

public class CheckListInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String itemName;
    public int itemCount;
    public String taskId;
    public int reviewStatus;
}
