package com.syvevel.im.bean;

public class MediaInfo {
	public String firstPath;
	public int mediaType;
	public String path;
	public String secondPath;
	public String srcPath;
	public String thirdPath;
	public String thumbPath;
	public int type;
}
