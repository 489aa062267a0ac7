package com.syvevel.im.bean;

/**
 * One cell of a paged grid (the chat's emoji and more panels): a label and an image resource.
 */
public class CategoryItem {
	public String text;
	public int imageRes;

	public CategoryItem(String text, int imageRes) {
		this.text = text;
		this.imageRes = imageRes;
	}
}
