package com.syvevel.im.bean;

public class StringTriple {
	public String first;
	public String second;
	public String third;
}
