package com.syvevel.im.bean;

/**
 * One receipt of a red packet: who took how much, and when (create time in seconds).
 */
public class RedPacketRecord {
	private String id;
	private String userId;
	private String redPacketId;
	private String money;
	private String status;
	private String createTime;
	private String markName;
	private String image;

	public RedPacketRecord(String id, String userId, String redPacketId, String money, String status,
			String createTime, String markName, String image) {
		this.id = id;
		this.userId = userId;
		this.redPacketId = redPacketId;
		this.money = money;
		this.status = status;
		this.createTime = createTime;
		this.markName = markName;
		this.image = image;
	}

	public String getId() {
		return id;
	}

	public String getUserId() {
		return userId;
	}

	public String getUid() {
		return userId;
	}

	public String getReceiverId() {
		return userId;
	}

	public String getRedPacketId() {
		return redPacketId;
	}

	public String getMoney() {
		return money;
	}

	public String getStatus() {
		return status;
	}

	public String getTime() {
		return createTime;
	}

	public String getNickname() {
		return markName;
	}

	public String getAvatarUrl() {
		return image;
	}
}
