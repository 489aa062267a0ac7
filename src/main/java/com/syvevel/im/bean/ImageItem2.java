package com.syvevel.im.bean;

public class ImageItem2 {
	private String imageUrl;

	public String getImageUrl() {
		return imageUrl;
	}
}
