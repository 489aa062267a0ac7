package com.syvevel.im.bean;

public class PublishTaskInfo2 {
	public String checked;
	public String rNum;
	public String showDelete;
	public String surplusNum;
	public String title;
	public String total;
}
