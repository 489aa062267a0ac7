package com.syvevel.im.bean;

public class CollectInfo {
	private String blogHead;
	private String blogId;
	private String blogTitle;
	private String blogUrl;
	private String collectTime;
	private String collectionId;
	private String content;
	private String contentImage;
	private String createTime;
	private String headImage;
	private String headUrl;
	private String imageUrl;
	private String nick;
	private String remark;
	private String title;
	private String type;
	private String userName;

	public String getBlogHead() {
		return blogHead;
	}

	public String getBlogId() {
		return blogId;
	}

	public String getBlogTitle() {
		return blogTitle;
	}

	public String getBlogUrl() {
		return blogUrl;
	}

	public String getCollectTime() {
		return collectTime;
	}

	public String getCollectionId() {
		return collectionId;
	}

	public String getContent() {
		return content;
	}

	public String getContentImage() {
		return contentImage;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getHeadImage() {
		return headImage;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getNick() {
		return nick;
	}

	public String getRemark() {
		return remark;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public String getUserName() {
		return userName;
	}

	public void setBlogHead(String blogHead) {
		this.blogHead = blogHead;
	}

	public void setBlogTitle(String blogTitle) {
		this.blogTitle = blogTitle;
	}

	public void setBlogUrl(String blogUrl) {
		this.blogUrl = blogUrl;
	}

	public void setCollectionId(String collectionId) {
		this.collectionId = collectionId;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setContentImage(String contentImage) {
		this.contentImage = contentImage;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setType(String type) {
		this.type = type;
	}
}
