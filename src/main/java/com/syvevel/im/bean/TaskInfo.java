package com.syvevel.im.bean;

public class TaskInfo {
	public String title;
	public String userGoldOne;
	public String vipGoldOne;
	private String taskName;

	public String getTaskName() {
		return taskName;
	}
}
