package com.syvevel.im.tryant.model.trafic;

public class SearchMethodInfo {

    public String quotaTotal;
    public String quotaUsed;
}
