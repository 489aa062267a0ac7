package com.syvevel.im.tryant.model.home;

// 邀请信息 (get_expand_info: invite code, counts and the gold earned from pupils)
public class InviteInfo {
    public String inviteCode;
    public String inviteCount;
    public String oneLevel;
    public String twoLevel;
    public String countOne;
    public String countTwo;
    public String sumOne;
    public String sumTwo;
    public String sumGold;
}
