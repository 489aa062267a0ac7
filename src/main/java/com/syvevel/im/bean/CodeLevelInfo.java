package com.syvevel.im.bean;

/**
 * One row of the sell list: its label, price, number and rate. The sell list's adapter reads the
 * same fields as getSellName/getPrice/getOrder/getRatio.
 */
public class CodeLevelInfo {
	private String name;
	private String code;
	private String level;
	private String remark;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getSellName() {
		return name;
	}

	public String getPrice() {
		return code;
	}

	public String getOrder() {
		return level;
	}

	public String getRatio() {
		return remark;
	}
}
