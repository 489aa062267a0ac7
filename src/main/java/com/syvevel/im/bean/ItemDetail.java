package com.syvevel.im.bean;

public class ItemDetail {
	private String status;
	private String address;
	private String avatar;
	private String bankCard;
	private String birthday;
	private String buyComplainTime;
	private String cancelRequestTime;
	private String cancelTime;
	private String checkComplainTime;
	private String city;
	private String classId;
	private String content;
	private String createNickName;
	private String createTime;
	private String createUid;
	private String email;
	private String groupId;
	private String groupName;
	private String id;
	private String idCard;
	private String idCard2;
	private String money;
	private String nickname;
	private String ownerNickName;
	private String ownerUid;
	private String phone;
	private String price;
	private String province;
	private String rcverNickName;
	private String rcverUid;
	private String realName;
	private String recordId;
	private String remark;
	private String sellerComplainTime;
	private String serviceUid;
	private String sex;
	private String title;
	private String titleAlias;
	private String typeId;
	private String unlockRequestTime;
	private String unlockTime;
	private String url;
	private String userId;
	private String zipCode;

	// The all and failed tabs store an order's fields through the other setters (id through
	// setPhone, owner_uid through setAddress, rcver_uid through setCity, groupid through setProvince,
	// money through setZipCode, status through setAvatar and service_uid through setStatus, the nick
	// names through setRealName and setIdCard, group_name through setBankCard); the unfinished and
	// finished tabs through the setters named after them. Each getter gives what either stored.
	public String getAmount() {
		return zipCode != null ? zipCode : money;
	}

	public String getBuyerId() {
		return city != null ? city : rcverUid;
	}

	public String getBuyerName() {
		return idCard != null ? idCard : rcverNickName;
	}

	public String getChatUserName() {
		return bankCard != null ? bankCard : groupName;
	}

	public String getOrderId() {
		return phone != null ? phone : id;
	}

	public String getReceiverId() {
		return province != null ? province : groupId;
	}

	public String getSellerName() {
		return realName != null ? realName : ownerNickName;
	}

	public String getStatus() {
		return avatar != null ? avatar : status;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setBankCard(String bankCard) {
		this.bankCard = bankCard;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setBuyComplainTime(String buyComplainTime) {
		this.buyComplainTime = buyComplainTime;
	}

	public void setCancelRequestTime(String cancelRequestTime) {
		this.cancelRequestTime = cancelRequestTime;
	}

	public void setCancelTime(String cancelTime) {
		this.cancelTime = cancelTime;
	}

	public void setCheckComplainTime(String checkComplainTime) {
		this.checkComplainTime = checkComplainTime;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCreateNickName(String createNickName) {
		this.createNickName = createNickName;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setCreateUid(String createUid) {
		this.createUid = createUid;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}

	public void setIdCard2(String idCard2) {
		this.idCard2 = idCard2;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setOwnerNickName(String ownerNickName) {
		this.ownerNickName = ownerNickName;
	}

	public void setOwnerUid(String ownerUid) {
		this.ownerUid = ownerUid;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setRcverNickName(String rcverNickName) {
		this.rcverNickName = rcverNickName;
	}

	public void setRcverUid(String rcverUid) {
		this.rcverUid = rcverUid;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setSellerComplainTime(String sellerComplainTime) {
		this.sellerComplainTime = sellerComplainTime;
	}

	public void setServiceUid(String serviceUid) {
		this.serviceUid = serviceUid;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleAlias(String titleAlias) {
		this.titleAlias = titleAlias;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public void setUnlockRequestTime(String unlockRequestTime) {
		this.unlockRequestTime = unlockRequestTime;
	}

	public void setUnlockTime(String unlockTime) {
		this.unlockTime = unlockTime;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}
}
