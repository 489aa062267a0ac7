package com.syvevel.im.bean;

public class GenericQuad {
	private String first;
	private String fourth;
	private String second;
	private String third;

	public String getFirst() {
		return first;
	}

	public String getFourth() {
		return fourth;
	}

	public String getSecond() {
		return second;
	}

	public String getThird() {
		return third;
	}

	public void setFirst(String first) {
		this.first = first;
	}

	public void setFourth(String fourth) {
		this.fourth = fourth;
	}

	public void setSecond(String second) {
		this.second = second;
	}

	public void setThird(String third) {
		this.third = third;
	}
}
