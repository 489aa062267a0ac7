package com.syvevel.im.bean;

public class CircleComment {
	private String content;
	private String headUrl;
	private String imageUrl;
	private String nickname;
	private String time;
	private String headImage;
	private String name;

	public String getContent() {
		return content;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getNickname() {
		return nickname;
	}

	public String getTime() {
		return time;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
