package com.syvevel.im.bean;

public class PublishCpcTaskInfo {
	public boolean checked;
	public boolean showDelete;
	public String siteName;
	public String surfLimit;
	public String surfedCount;
	public String unitPrice;
}
