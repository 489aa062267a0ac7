package com.syvevel.im.bean;

public class AddFriendContantInfo {
	public String accountId;
	public String contactName;
	public long copyId;
	public String customAccount;
	public String image;
	public boolean isFriend;
	public boolean isOnlyLocal;
	public String markName;
	public String nick_name;
	public String phone;
	public long photo_id;
	public String sortLetters;
	public String user_id;
	public String user_name;
}
