/*
 * Plain holder of five public string fields, with no behaviour.
 */
package com.syvevel.im.tryant.model.trafic;

public class SearchMethodInfo {

    public String quotaTotal;
    public String quotaUsed;
    public String id;
    public String methodName;
    public String searchVal;
}
