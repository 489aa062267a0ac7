package com.syvevel.im.bean;

public class RegionListInfo {
	private String regionName;
	private String id;
	private String regionId;

	public String getRegionName() {
		return regionName;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}
}
