package com.syvevel.im.tryant.model.home;

// 门生详情
public class PupilInfo2 {
    public String userId;
    public String userName;
    public String nickName;
    public String markName;
    public String image;
    public String smallImage;
    public String sex;
    public String age;
    public String address;
    public String summary;
}
