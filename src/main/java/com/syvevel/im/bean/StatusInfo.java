package com.syvevel.im.bean;

public class StatusInfo {
	private int code;
	private String message;
	private String detail;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
