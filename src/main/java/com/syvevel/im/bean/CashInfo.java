package com.syvevel.im.bean;

public class CashInfo {
	public String amount;
	public String introduction;
	public String time;
	public String type;
}
