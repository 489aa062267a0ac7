/*
 * Serializable holder of two strings, three ids and five booleans, which all default to false. It
 * declares no serialVersionUID, so Java derives one from the class shape.
 */
package com.syvevel.im.tryant.model.task;

import java.io.Serializable;

public class MakeTaskInfo implements Serializable {

    /**
     * Adding or removing any field changes that derived serialization id.
     */
    public String title;
    public String content;
    public boolean needsReview;
    public String taskId;
    public String pubId;
    public String doneId;
    public boolean showResult;
    public boolean isMine;
    public boolean isModify;
    public boolean editable;
}
