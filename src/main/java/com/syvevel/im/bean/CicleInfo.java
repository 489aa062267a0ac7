package com.syvevel.im.bean;

import java.util.ArrayList;

public class CicleInfo {
	private String blogContent;
	private String blogUrl;
	private String content;
	private String description;
	private String hasRedPacket;
	private String headImage;
	private ArrayList<String> imageUrls;
	private ArrayList<String> images;
	private String isLove;
	private String loveCnt;
	private String loveCount;
	private String loveStatus;
	private String nick;
	private String nickName;
	private String redPacket;
	private String remarkName;
	private String reviewCount;
	private String reviewNum;
	private ArrayList<String> smallImages;
	private String taskId;
	private String time;
	private String title;
	private String type;
	private String url;
	private String userId;
	private String userName;
	private String username;

	public String getBlogContent() {
		return blogContent;
	}

	public String getBlogUrl() {
		return blogUrl;
	}

	public String getContent() {
		return content;
	}

	public String getDescription() {
		return description;
	}

	public String getHasRedPacket() {
		return hasRedPacket;
	}

	public String getHeadImage() {
		return headImage;
	}

	public ArrayList<String> getImageUrls() {
		return imageUrls;
	}

	public ArrayList<String> getImages() {
		return images;
	}

	public String getIsLove() {
		return isLove;
	}

	public String getLoveCnt() {
		return loveCnt;
	}

	public String getLoveCount() {
		return loveCount;
	}

	public String getLoveStatus() {
		return loveStatus;
	}

	public String getNick() {
		return nick;
	}

	public String getNickName() {
		return nickName;
	}

	public String getRedPacket() {
		return redPacket;
	}

	public String getRemarkName() {
		return remarkName;
	}

	public String getReviewCount() {
		return reviewCount;
	}

	public String getReviewNum() {
		return reviewNum;
	}

	public ArrayList<String> getSmallImages() {
		return smallImages;
	}

	public String getTaskId() {
		return taskId;
	}

	public String getTime() {
		return time;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUsername() {
		return username;
	}
}
