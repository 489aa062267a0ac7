package com.syvevel.im.bean;

public class InvolveCpcInfo {
	public boolean checked;
	public String gold;
	public boolean showDelete;
	public String timestamp;
	public String title;
}
