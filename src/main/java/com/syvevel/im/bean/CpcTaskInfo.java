package com.syvevel.im.bean;

public class CpcTaskInfo {
	public boolean checked;
	public boolean showDelete;
	public String siteName;
	public String surplusNum;
	public String userGoldOne;
	public String vipGoldOne;
}
