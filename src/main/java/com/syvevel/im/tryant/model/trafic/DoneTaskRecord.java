package com.syvevel.im.tryant.model.trafic;

/** Done task record, as the server lists it (fields named by the screens and adapters that read them). */
public class DoneTaskRecord {

    public String ip;
    public String userId;
    public String surfId;
    public String createTime;
    public String siteName;
    public String userName;
    public String image;
}
