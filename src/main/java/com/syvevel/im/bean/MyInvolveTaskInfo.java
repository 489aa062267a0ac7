package com.syvevel.im.bean;

public class MyInvolveTaskInfo {
	public String publishName;
	public String title;
	public String type;
	public String uprice;
}
