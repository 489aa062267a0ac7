package com.syvevel.im.bean;

public class RichmanTrafficListInfo {
	public String checked;
	public String showDelete;
	private String finishNum;
	private String taskLink;
	private String taskNum;
	private String title;

	public String getFinishNum() {
		return finishNum;
	}

	public String getTaskLink() {
		return taskLink;
	}

	public String getTaskNum() {
		return taskNum;
	}

	public String getTitle() {
		return title;
	}
}
