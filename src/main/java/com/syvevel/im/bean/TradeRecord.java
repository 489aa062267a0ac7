package com.syvevel.im.bean;

public class TradeRecord {
	public String amount;
	public String channel;
	public String createTime;
	public String direction;
	public String failReason;
	public String id;
	public String money;
	public String payType;
	public String status;
	public String timestamp;
	public String type;
}
