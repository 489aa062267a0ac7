package com.syvevel.im.bean;

import java.util.List;

/**
 * A chat group as the group lists show it. image holds the members' head images as a JSON array
 * text (as the server and the database keep it); imgurls holds the same urls parsed into a list.
 * getGroupId/getGroupName read the same fields as getId/getTitle.
 */
public class GroupInfo {
	private String id;
	private String title;
	private String image;
	private List<String> imgurls;
	private boolean checked;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGroupId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getGroupName() {
		return title;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getAvatarsJson() {
		return image;
	}

	public String getHeadImageJson() {
		return image;
	}

	public String getHeadImages() {
		return image;
	}

	public List<String> getImgurls() {
		return imgurls;
	}

	public void setImgurls(List<String> imgurls) {
		this.imgurls = imgurls;
	}

	public List<String> getHeadUrls() {
		return imgurls;
	}

	public void setAvatarList(List<String> avatarList) {
		this.imgurls = avatarList;
	}

	public void setHeadImageList(List<String> headImageList) {
		this.imgurls = headImageList;
	}

	public void setHeadImageUrls(List<String> headImageUrls) {
		this.imgurls = headImageUrls;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
