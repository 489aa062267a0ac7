package com.syvevel.im.bean;

public class GoldRecord {
	public String amount;
	public String intro;
	public String time;
	public String type;
}
