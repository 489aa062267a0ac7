package com.syvevel.im.bean;

public class IndexedLabel {
	private String label;

	public String getLabel() {
		return label;
	}
}
