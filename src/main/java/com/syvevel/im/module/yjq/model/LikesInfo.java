package com.syvevel.im.module.yjq.model;

/**
 * One user who liked a moment, as LikesAdapter lists it.
 */
public class LikesInfo {
    public String avatarUrl;
    public String remarkName;
    public String nickName;
    public String userName;
}
