package com.syvevel.im.tryant.model.task;

import java.io.Serializable;

public class MakeTaskInfo implements Serializable {

    public String title;
    public String content;
    public boolean needsReview;
}
