package com.syvevel.im.bean;

public class PublishTaskInfo2 {
	public boolean checked;
	public String rNum;
	public boolean showDelete;
	public String surplusNum;
	public String title;
	public String total;
}
