package com.syvevel.im.bean;

/**
 * A menu cell: a title and an icon resource.
 */
public class MenuItem2 {
	private String title;
	private int icon;

	public MenuItem2(String title, int icon) {
		this.title = title;
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public int getIcon() {
		return icon;
	}
}
