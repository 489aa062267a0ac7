package com.syvevel.im.module.yjq.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One moment of a feed, as the server's dynamic list sends it and the feed tables store it
 * (the column each field comes from is named beside it). It crosses from CircleService to the
 * fragments as a Serializable list item.
 */
public class DynamicInfo implements Serializable {
    public String infoId;        // id / infoId
    public String userId;        // user_id
    public String type;          // type: "2" a task share, other non-empty types a web link
    public String title;         // title
    public String content;       // content
    public String blogUrl;       // blog_url
    public String hongbaoId;     // hongbao_id
    public String status;        // status
    public String remark;        // remark
    public String createTime;    // create_time, seconds since the epoch
    public ArrayList<String> imgList;      // img_list, full-size pictures
    public ArrayList<String> smallImgList; // small_img_list, thumbnails
    public String userName;      // user_info.user_name
    public String nickName;      // user_info.nick_name
    public String markName;      // user_info.mark_name
    public String image;         // user_info.image, the head picture
    public String loveCnt;       // love_cnt
    public String reviewCnt;     // review_cnt
    public String rewardCnt;     // reward_cnt
    public String isLove;        // is_love: "1" liked by the user
    public String loveType;      // love_type: "2" liked by taking the red packet
    public String isHongbao;     // is_hongbao: "1" carries a red packet
}
