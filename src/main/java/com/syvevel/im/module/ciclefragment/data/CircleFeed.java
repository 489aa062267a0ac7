/*
 * Holds one circle feed, a list of CircleItem plus a hongbao count, and renders it as JSON text by
 * hand: toString embeds the array built by listToJson, which uses each item's own toString.
 */
package com.syvevel.im.module.ciclefragment.data;

import java.util.List;

/**
 * 朋友圈样例：
 * 
 * {
	    "dynamic_list": [],
	    "hongbao_cnt": 0
	}
 */
public class CircleFeed {

	private List<CircleItem> dynamicList;	
	private int hongbaoCnt;	
	
	/**
	 * Each item's text is followed by a comma and the last comma is then deleted, so two items
	 * give [a,b]. An empty list returns [] early, before any deletion.
	 */
	public String listToJson(List<CircleItem> list){
		StringBuffer buffer = new StringBuffer();
		buffer.append("[");
		if(list.size()==0){
			buffer.append("]");
			return buffer.toString();
		}
		for(CircleItem item : list){
			buffer.append(item.toString());
			buffer.append(",");
		}
		buffer.deleteCharAt(buffer.length()-1);
		buffer.append("]");	
		return buffer.toString();
	}
	
	public String toString(){
		String listString = listToJson(dynamicList);
		String temp = "{\n" +   
	    "    \"dynamic_list\": " + listString +",\n" +
	     "    \"hongbao_cnt\": " + hongbaoCnt + "\n" +
	     "}";
	     return temp;
	}
	
	/**
	 * getter && setter
	 */
	public int getHongbaoCnt() {
		return hongbaoCnt;
	}
	
	public void setHongbaoCnt(int hongbaoCnt) {
		this.hongbaoCnt = hongbaoCnt;
	}
	
	public List<CircleItem> getDynamicList() {
		return dynamicList;
	}
	
	public void setDynamicList(List<CircleItem> dynamicList) {
		this.dynamicList = dynamicList;
	}
}
