package com.syvevel.im.bean;

public class RichmanTrafficListInfo {
	public boolean checked;
	public boolean showDelete;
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
