package com.syvevel.im.module.yjq.model;

import java.util.ArrayList;

/**
 * A moment's detail as CircleDetailActivity loads it (action get_dynamic): the moment, its
 * author, its counts and flags, its pictures and its comments.
 */
public class DynamicInfo2 {
    public String id;
    public String userId;
    public String content;
    public String title;
    public String blogUrl;
    public String hongbaoId;
    public String status;
    public String createTime;
    public String userName;
    public String nickName;
    public String image;
    public String markName;
    public String type;
    public String remark;
    public String loveType;
    public String loveCount;
    public String isLove;
    public String reviewCount;
    public String rewardCount;
    public String isHongbao;
    public String collectionId;
    public ArrayList<String> images;
    public ArrayList<String> smallImages;
    public ArrayList<CommentInfo> comments;
}
