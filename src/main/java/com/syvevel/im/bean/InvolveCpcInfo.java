package com.syvevel.im.bean;

public class InvolveCpcInfo {
	public String checked;
	public String gold;
	public String showDelete;
	public String timestamp;
	public String title;
}
