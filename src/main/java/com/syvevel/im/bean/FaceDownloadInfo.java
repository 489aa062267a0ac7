package com.syvevel.im.bean;

/**
 * An emoji pack: its id, cover image url (faceName, without the scheme), title (faceUrl) and
 * description (savePath), and whether it is downloaded. Packs read back from the database carry
 * the cover url in iconUrl too and the id in id too. Travels in Intents as a Serializable.
 */
public class FaceDownloadInfo implements java.io.Serializable {
	public String createTime;
	public boolean downloaded;
	public String faceId;
	public String faceName;
	public String faceUrl;
	public String iconUrl;
	public String id;
	public String savePath;
	public String status;
}
