package com.syvevel.im.bean;

public class NamedHolder {
	public String extra;
	public ChatMessage item;
}
