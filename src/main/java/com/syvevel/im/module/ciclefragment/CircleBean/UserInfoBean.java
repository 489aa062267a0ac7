package com.syvevel.im.module.ciclefragment.CircleBean;

import org.json.JSONObject;

/**
 * The author of a circle item (its user_info): head picture, user name, nick name and mark
 * name. toString gives the user_info JSON object that CircleItem.toString embeds.
 */
public class UserInfoBean {
    private String image;
    private String user_name;
    private String nick_name;
    private String mark_name;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getMark_name() {
        return mark_name;
    }

    public void setMark_name(String mark_name) {
        this.mark_name = mark_name;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("image", image == null ? "" : image);
            json.put("user_name", user_name == null ? "" : user_name);
            json.put("nick_name", nick_name == null ? "" : nick_name);
            json.put("mark_name", mark_name == null ? "" : mark_name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
