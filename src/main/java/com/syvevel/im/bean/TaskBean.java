package com.syvevel.im.bean;

public class TaskBean {
	private String apkName;
	private String id;
	private String taskName;

	public String getApkName() {
		return apkName;
	}

	public String getId() {
		return id;
	}

	public void setApkName(String apkName) {
		this.apkName = apkName;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getTaskName() {
		return taskName;
	}
}
