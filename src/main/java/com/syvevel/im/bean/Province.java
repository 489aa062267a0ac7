package com.syvevel.im.bean;

public class Province {
	private String id;
	private String provinceId;
	private String provinceName;

	public String getId() {
		return id;
	}

	public String getProvinceId() {
		return provinceId;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}
}
