package com.syvevel.im.bean;

public class CircleShare {
	private String commentCount;
	private String content;
	private String headUrl;
	private java.util.List<ImageItem3> imageList = new java.util.ArrayList<ImageItem3>();
	private String nickname;
	private String praiseCount;
	private String rewardCount;
	private String shareContent;
	private String shareImage;
	private String shareLink;
	private String time;
	private String userId;

	public String getCommentCount() {
		return commentCount;
	}

	public String getContent() {
		return content;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public java.util.List<ImageItem3> getImageList() {
		return imageList;
	}

	public String getNickname() {
		return nickname;
	}

	public String getPraiseCount() {
		return praiseCount;
	}

	public String getRewardCount() {
		return rewardCount;
	}

	public String getShareContent() {
		return shareContent;
	}

	public String getShareImage() {
		return shareImage;
	}

	public String getShareLink() {
		return shareLink;
	}

	public String getTime() {
		return time;
	}

	public String getUserId() {
		return userId;
	}
}
