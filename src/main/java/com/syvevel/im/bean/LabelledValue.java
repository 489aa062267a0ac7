package com.syvevel.im.bean;

public class LabelledValue {
	public String createTime;
	public String extra;
	public String messageId;
	public String name;
	public String recvId;
	public String value;
}
