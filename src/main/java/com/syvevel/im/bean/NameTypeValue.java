package com.syvevel.im.bean;

public class NameTypeValue {
	private String iconUrl;
	private String name;
	private String number;

	public String getIconUrl() {
		return iconUrl;
	}

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}
}
