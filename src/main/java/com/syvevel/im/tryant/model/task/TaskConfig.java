/*
 * Plain key/value holder that also has two named string fields, with no behaviour.
 */
package com.syvevel.im.tryant.model.task;

public class TaskConfig {

    public String key;
    public String value;
    public String rmbChangeGold;
    public String vipPutTask;
}
