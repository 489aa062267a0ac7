package com.syvevel.im.bean;

public class PublishCpcTaskInfo {
	public String checked;
	public String showDelete;
	public String siteName;
	public String surfLimit;
	public String surfedCount;
	public String unitPrice;
}
