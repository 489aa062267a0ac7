package com.syvevel.im.bean;

import java.util.ArrayList;

public class TimedRecord {
	private ArrayList<String> list1;
	private ArrayList<String> list2;
	private String text1;
	private String text11;
	private String text13;
	private String text14;
	private String text15;
	private String text2;
	private String text20;
	private String text21;
	private String text22;
	private String text4;
	private String text5;
	private String text6;
	private String text7;
	private String text9;
	private String time;

	public ArrayList<String> getList1() {
		return list1;
	}

	public ArrayList<String> getList2() {
		return list2;
	}

	public String getText1() {
		return text1;
	}

	public String getText11() {
		return text11;
	}

	public String getText13() {
		return text13;
	}

	public String getText14() {
		return text14;
	}

	public String getText15() {
		return text15;
	}

	public String getText2() {
		return text2;
	}

	public String getText20() {
		return text20;
	}

	public String getText21() {
		return text21;
	}

	public String getText22() {
		return text22;
	}

	public String getText4() {
		return text4;
	}

	public String getText5() {
		return text5;
	}

	public String getText6() {
		return text6;
	}

	public String getText7() {
		return text7;
	}

	public String getText9() {
		return text9;
	}

	public String getTime() {
		return time;
	}
}
