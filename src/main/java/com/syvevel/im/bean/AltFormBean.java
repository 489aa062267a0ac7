package com.syvevel.im.bean;

import java.util.ArrayList;

public class AltFormBean {
	private ArrayList<String> list1;
	private ArrayList<String> list2;
	private String text1;
	private String text10;
	private String text12;
	private String text13;
	private String text14;
	private String text15;
	private String text17;
	private String text21;
	private String text22;
	private String text3;
	private String text4;
	private String text5;
	private String text6;
	private String text7;
	private String text8;

	public ArrayList<String> getList1() {
		return list1;
	}

	public ArrayList<String> getList2() {
		return list2;
	}

	public String getText1() {
		return text1;
	}

	public String getText10() {
		return text10;
	}

	public String getText12() {
		return text12;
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

	public String getText17() {
		return text17;
	}

	public String getText21() {
		return text21;
	}

	public String getText22() {
		return text22;
	}

	public String getText3() {
		return text3;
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

	public String getText8() {
		return text8;
	}
}
