package com.syvevel.im.bean;

public class OptionItem {
	private String apkName;
	private String code;
	private String label;
	private String name;
	private String remark;
	private String signId;
	private String taskName;
	private String status;

	public String getApkName() {
		return apkName;
	}

	public String getCode() {
		return code;
	}

	public String getLabel() {
		return label;
	}

	public String getName() {
		return name;
	}

	public String getRemark() {
		return remark;
	}

	public String getSignId() {
		return signId;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setApkName(String apkName) {
		this.apkName = apkName;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setSignId(String signId) {
		this.signId = signId;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}
}
