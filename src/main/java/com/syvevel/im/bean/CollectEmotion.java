package com.syvevel.im.bean;

public class CollectEmotion {
	public String path;
	public boolean selected;
}
