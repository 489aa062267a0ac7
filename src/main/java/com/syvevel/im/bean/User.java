package com.syvevel.im.bean;

/**
 * A push-channel user: who joined and on which channel. ChatDao stores and reads it back.
 */
public class User {
	private String userId;
	private String channelId;
	private String nick;
	private int headIcon;
	private int group;

	public User(String userId, String channelId, String nick, int headIcon, int group) {
		this.userId = userId;
		this.channelId = channelId;
		this.nick = nick;
		this.headIcon = headIcon;
		this.group = group;
	}

	public String getUserId() {
		return userId;
	}

	public String getChannelId() {
		return channelId;
	}

	public String getNick() {
		return nick;
	}

	public int getHeadIcon() {
		return headIcon;
	}

	public int getGroup() {
		return group;
	}
}
