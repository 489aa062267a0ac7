package com.syvevel.im.bean;

public class GoldRecord2 {
	public String amount;
	public String time;
}
