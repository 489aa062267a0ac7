package com.syvevel.im.bean;

public class UserEmoji {
	public String emojiCode;
	public String emojiId;
	public String emojiMd5;
	public String emojiName;
	public String emojiPath;
	public String emojiSize;
	public String emojiType;
	public String emojiUrl;
}
