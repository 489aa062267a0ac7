package com.syvevel.im.module.yjq.util;

/**
 * EventBus event posted by the moment detail screen when it closes: the moment's id, the feed
 * it was opened from, its like and comment counts and flags, and whether it was deleted.
 */
public class DataChangeEvent {
    public String infoId;
    public String type;
    public String loveCnt;
    public String reviewCnt;
    public String isLove;
    public String loveType;
    public String isHongbao;
    public boolean deleted;
}
