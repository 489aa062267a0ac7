package com.syvevel.im.bean;

public class AddFriendContantInfo {
	public String accountId;
	public boolean added;
	public String avatar;
	public String contactName;
	public long copyId;
	public String customAccount;
	public String image;
	public boolean isFriend;
	public boolean isOnlyLocal;
	public String markName;
	public String name;
	public String nick_name;
	public boolean notRegistered;
	public String phone;
	public long photo_id;
	public String sortLetter;
	public String sortLetters;
	public String userId;
	public String userName;
	public String user_id;
	public String user_name;
}
