package com.syvevel.im.bean;

public class CpcTaskInfo {
	public String checked;
	public String showDelete;
	public String siteName;
	public String surplusNum;
	public String userGoldOne;
	public String vipGoldOne;
}
