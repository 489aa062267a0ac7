package com.syvevel.im.bean;

public class City {
	private String cityId;
	private String cityName;
	private String id;
	private String parentId;
	private String pid;
	private String provinceId;

	public String getCityId() {
		return cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public String getId() {
		return id;
	}

	public String getParentId() {
		return parentId;
	}

	public String getPid() {
		return pid;
	}

	public String getProvinceId() {
		return provinceId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}
}
