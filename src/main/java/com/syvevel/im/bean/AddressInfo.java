package com.syvevel.im.bean;

public class AddressInfo {
	private String address;
	private String apkName;
	private String city;
	private String district;
	private String isApk;
	private String path;
	private String province;
	private String regUrl;
	private String street;
	private String taskId;
	private String taskName;
	private String zipCode;

	public String getAddress() {
		return address;
	}

	public String getApkName() {
		return apkName;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getIsApk() {
		return isApk;
	}

	public String getPath() {
		return path;
	}

	public String getProvince() {
		return province;
	}

	public String getRegUrl() {
		return regUrl;
	}

	public String getStreet() {
		return street;
	}

	public String getTaskId() {
		return taskId;
	}

	public String getTaskName() {
		return taskName;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setApkName(String apkName) {
		this.apkName = apkName;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setIsApk(String isApk) {
		this.isApk = isApk;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setRegUrl(String regUrl) {
		this.regUrl = regUrl;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}
}
