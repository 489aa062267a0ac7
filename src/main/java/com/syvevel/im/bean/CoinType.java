package com.syvevel.im.bean;

public class CoinType {
	private String coinName;
	private String id;
	private String name;
	private String bagUrl;
	private String bottomPrice;
	private String buyFee;
	private String coinAddress;
	private String createTime;
	private String createUid;
	private String img;
	private String inFee;
	private String outFee;
	private String price;
	private String ratio;
	private String remark;
	private String sellFee;
	private String serverIp;
	private String serverPass;
	private String serverPost;
	private String serverUser;
	private String sort;
	private String status;
	private String title;
	private String topPrice;
	private String total;
	private String type;
	private String updateTime;
	private String website;

	public String getCoinName() {
		return coinName;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setBagUrl(String bagUrl) {
		this.bagUrl = bagUrl;
	}

	public void setBottomPrice(String bottomPrice) {
		this.bottomPrice = bottomPrice;
	}

	public void setBuyFee(String buyFee) {
		this.buyFee = buyFee;
	}

	public void setCoinAddress(String coinAddress) {
		this.coinAddress = coinAddress;
	}

	public void setCoinName(String coinName) {
		this.coinName = coinName;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setCreateUid(String createUid) {
		this.createUid = createUid;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setInFee(String inFee) {
		this.inFee = inFee;
	}

	public void setOutFee(String outFee) {
		this.outFee = outFee;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setRatio(String ratio) {
		this.ratio = ratio;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setSellFee(String sellFee) {
		this.sellFee = sellFee;
	}

	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}

	public void setServerPass(String serverPass) {
		this.serverPass = serverPass;
	}

	public void setServerPost(String serverPost) {
		this.serverPost = serverPost;
	}

	public void setServerUser(String serverUser) {
		this.serverUser = serverUser;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTopPrice(String topPrice) {
		this.topPrice = topPrice;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public void setWebsite(String website) {
		this.website = website;
	}
}
