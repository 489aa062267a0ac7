package com.syvevel.im.bean;

public class MultiFieldInfo {
	private String content;
	private String date;
	private String fifth;
	private String first;
	private String name;
	private String second;
	private String sixth;

	public String getContent() {
		return content;
	}

	public String getDate() {
		return date;
	}

	public String getFifth() {
		return fifth;
	}

	public String getFirst() {
		return first;
	}

	public String getName() {
		return name;
	}

	public String getSecond() {
		return second;
	}

	public String getSixth() {
		return sixth;
	}

	public void setFifth(String fifth) {
		this.fifth = fifth;
	}

	public void setFirst(String first) {
		this.first = first;
	}

	public void setSecond(String second) {
		this.second = second;
	}

	public void setSixth(String sixth) {
		this.sixth = sixth;
	}
}
