package com.syvevel.im.tryant.model.home;

import java.io.Serializable;

// 用户信息 (get_my_userinfo: the mine tab's header and wallet figures)
public class UserInfo implements Serializable {
    public String id;
    public String userName;
    public String nickName;
    public String userImage;
    public String grade;
    public String dayNum;
    public String money;
    public String totalGold;
}
