package com.syvevel.im.bean;

public class FaceAddItem {
	private String url;

	public String getUrl() {
		return url;
	}
}
