package com.syvevel.im.module.friend.reqaddfriend.bean;

import java.io.Serializable;

/**
 * A user's profile as the server sends it in "get_user_data" (the "data" object: user_id,
 * user_name, nick_name, mark_name, image, sex, age, province, city, area, sign). The screens read
 * some fields under more than one name; each name returns the same field.
 */
public class UserInfo implements Serializable {
    private String userId;
    private String userName;
    private String nickName;
    private String markName;
    private String image;
    private String sex;
    private String age;
    private String province;
    private String city;
    private String area;
    private String sign;
    private String address;
    private String summary;

    public String getUserId() {
        return userId;
    }

    public String getId() {
        return userId;
    }

    public String getIdentifier() {
        return userId;
    }

    public String getUserIdentifier() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUsername() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getNickname() {
        return nickName;
    }

    public String getNick() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getRemarkName() {
        return markName;
    }

    public String getRemark() {
        return markName;
    }

    public String getDisplayName() {
        return markName;
    }

    public void setMarkName(String markName) {
        this.markName = markName;
    }

    public String getHeadImg() {
        return image;
    }

    public String getHeadImage() {
        return image;
    }

    public String getHeadUrl() {
        return image;
    }

    public String getHeadImageUrl() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getSignature() {
        return sign;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    @Override
    public String toString() {
        return "UserInfo{userId=" + userId + ", userName=" + userName + ", nickName=" + nickName
                + ", markName=" + markName + "}";
    }
}
