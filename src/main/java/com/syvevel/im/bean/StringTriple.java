package com.syvevel.im.bean;

public class StringTriple {
	public String second;
}
