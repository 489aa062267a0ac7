/*
 * Holds the state of one chat message as a mutable bean: its text, sender and receiver ids, media
 * addresses, time strings and many boolean flags that mark its kind and direction. Callers fill it
 * through one of three constructors or through setters. Many fields can be reached under several
 * getter and setter names, and every one of those names reads or writes one shared field.
 * writeToParcel and the Parcel constructor move the object between Android components, and the two
 * must keep the same field order. equals and hashCode compare the same large set of fields, and
 * clone and copy make shallow copies.
 */
package com.syvevel.im.bean;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Implements Parcelable so a message can ride in an Intent or Bundle through CREATOR. It
 * implements Cloneable so that the super.clone call in copy() succeeds.
 */
public class ChatMessage implements Parcelable,Cloneable{
	/**
	 * Boxed so it can hold null. writeValue and readValue keep that null across a Parcel, where
	 * writeLong could not. equals treats two null ids as equal.
	 */
	private Long id;

	private String message;
	/**
	 * isComingFlag and setComingFlag reach this same field, so a value set under either name is
	 * read under both.
	 */
	private boolean isComing;    //是否为收到的消息,主要左右显示处理,与ConentFlag配合处理
	/**
	 * Also reached as isSendingFlag and setSendingFlag.
	 */
	private boolean isSending;

	private boolean isVideo;//是否为视频
	private String realImage;//视频缩略图存放地址
	private String msgType;//消息类型
	private String from;//发送消息人的电话号码
	private String showTimeStr;//消息条目显示的日期,若同一天则 18:08,或者16-4-20
	private String msg_id;//消息唯一ID
	private String touserid;//发送人标记信息（会在第4段插入时使用）
	private String frouserid;//接收人标记信息（会在第4段插入时使用）
	private String user_name;//接收人用户名称（可选）
	private boolean isSendShareMsg;
	private boolean isSendCardMsg;     //是否手动点击发送红包信息控制界面显示红包小卡条而非文字处理
	private boolean isCardMsgComing;  // 到来的消息是否需要用小卡条显示

	/**
	 * Public, parceled, compared in equals and hashed, but left out of toString. The long
	 * constructor sets only tagA and tagB, so tagC to tagH are written directly or restored from a
	 * Parcel. tagH has no getter.
	 */
	public String  tagA;
	public String  tagB;
	public String  tagC;
	public String  tagD;
	public String  tagE;
	public String  tagH;
	public boolean isFlagI; // 是否显示为收款界面，否则显示文字说明
	public boolean isFlagJ; // 我方是否已点击过收款

	/**
	 * Reached only through getExtraF/setExtraF and getExtraG/setExtraG. Neither is written to the
	 * Parcel, compared in equals, hashed or printed by toString, so both come back null after a
	 * Parcel round trip.
	 */
	public String extraF;
	public String extraG;

	public String getTagA() {
		return tagA;
	}

	public void setTagA(String tagA) {
		this.tagA = tagA;
	}

	public String getTagB() {
		return tagB;
	}

	public void setTagB(String tagB) {
		this.tagB = tagB;
	}

	public String getTagC() {
		return tagC;
	}

	public void setTagC(String tagC) {
		this.tagC = tagC;
	}

	public String getTagD() {
		return tagD;
	}

	public void setTagD(String tagD) {
		this.tagD = tagD;
	}

	public String getTagE() {
		return tagE;
	}

	public void setTagE(String tagE) {
		this.tagE = tagE;
	}

	/**
	 * Starts at 0 and no constructor sets it. It is parceled with writeInt and takes part in
	 * equals and hashCode.
	 */
	public int     unLineMsgUnreadCountSum=0;  //离线消息未读取数量

	public String adUrl;//广告页面URL，请使用WebView调用该URL显示视图

	public String groupNickName;//群组属性，用户群内成员名称，不包含群内成员字段返回该属性为空
	public String redPkgSender;//红包发送者
	private boolean isCardSmsMsgComing;//是否是通知新短信到来的消息，需要用小卡条显示
	private boolean isGetRedPkg;//是否是领取红包后的提示信息，需要用小卡条显示
	private boolean isGetRedPkgTipsCome;//是否收到领取红包后的提示信息
	public boolean isGetBuildGroupTipsCome;//是否是群组第一次建立的提示消息
	public boolean isGetBuildGroupTipsSend;//是否是群组第一次建立的提示消息
	public String mTaskId;
	private boolean isCardVideoComing;//是否来了只读视频需要显示的卡条1,非卡条0
	private boolean isPicCaptchaComing;//是否来了图片验证码需要显示的卡条1,非卡条0
	private boolean isReffCodeComing;//是否来了绑定邀请码需要显示的卡条1,非卡条0
	private boolean isVoiceRead;//是否是阅读过的语音,1读过,非0
	private String fileSize;//收到的文件信息的大小
	private boolean isPicMsgCome;//是否收到图片消息
	private boolean isPicMsgSend;//是否自己发送了图片消息
	private boolean isVideoMsgCome;//是否收到视频消息
	private boolean isVideoMsgSend;//是否自己发送了视频消息
	private boolean isVoiceMsgCome;//是否收到音频消息
	private boolean isVoiceMsgSend;//是否自己发送了音频消息

	public String mVideoThumbnail;
	public String mVideoAddr;

	public boolean isTransMoneySend;
	public boolean isTransMoneyRecv;
	public boolean isPicEmotionMsgCome;
	public boolean isPicEmotionMsgSend;
	/**
	 * Nullable list, also written by setGroupHeads. getImgurls and setImgurls hand over the list
	 * object itself, so a clone and its original share it.
	 */
	private List<String> imgurls;
	/**
	 * setSendSuccess, setSuccess and setSent write this flag too, and isMsgSendStatusFlag reads
	 * it.
	 */
	private boolean msgSendStatus;//消息发送状态：1：成功 0：失败
	private boolean isMsgSending;

	private boolean isCheckRegister;//检测验证码是失败还是成功
	private boolean isCheckLogin;//检测登录是失败还是成功
	private boolean isRevocationMsg = false;//是撤销消息
	public boolean isCheckMining=false;//检测挖矿状态
	public boolean isRevocationMsgflag=false;//撤销消息的提示框
	private String share_id;//分享id
	private boolean isShareMsgComing;//是否收到示接收的分享连接消息

	private String urlTitle;//连接信息标题
	private String urlBlog;//连接信息内容
	private String groupHeadImg;//群头像
	private String groupHeadImgSmall;//群头像
	private String title;//群名称
	private String headImg;//群组或用户头像
	private String orderTop;//是否置顶
	private String friendMark;//消息屏蔽标记
	public boolean isCoinAskSend;//是否已领取
	public boolean mShareContact2FriendSend = false;//是否是分享通讯录好友信息
	public boolean mShareContact2FriendCome = false;//是否是分享通讯录好友信息
	public boolean mClaim2FriendCome;
	public String  orderId;
	private boolean isRedPkgComing;//是否是NeedCoin消息
	private boolean isRedPkgSend;
	private String image;
	/**
	 * Defaults to 0 until setGroupChat, setChatType, setType or a constructor writes it, so a
	 * fresh message holds neither the single-chat code nor the group-chat code.
	 */
	private int type ;
	private String to;
	private boolean isPicOrVideoSend;
	private boolean isPicOrVideoComing;
	/**
	 * Kept in step with dateStr only when set through setDate or setSendDate. setDateStr and
	 * setMsgTime change dateStr alone and leave this value as it was.
	 */
	private Date date;
	private String userId;
	/**
	 * setSenderHead(int) writes here, while the String overload writes headImg.
	 */
	private int icon;
	/**
	 * Written into the Parcel with writeParcelable and compared and hashed like the other fields.
	 * reset() clears only this reference.
	 */
	private Bitmap mBitmap;//显示图像

	private String nickname;

	/**
	 * Written as a boolean by setReaded, from text by setReadFlag and from an int by setMsgState.
	 */
	private boolean isReaded;
	/**
	 * Rewritten by setDate. A caller who sets it by hand can leave it out of step with date.
	 */
	private String dateStr;




	/**
	 * Every field keeps its Java default or its declared initial value, which is always null,
	 * false or 0.
	 */
	public ChatMessage(){}

	/**
	 * Copies each argument into its field, and isCardSmsMsg goes to isCardSmsMsgComing. Fields
	 * without a parameter keep their defaults: tagC to tagH, isFlagI, isFlagJ,
	 * unLineMsgUnreadCountSum, groupHeadImgSmall, imgurls, mBitmap, the two share-contact flags,
	 * extraF, extraG and the audio and alias-only fields. Arguments are matched by position and
	 * many share a type, so two swapped Strings or booleans still compile.
	 */
	public ChatMessage(Long id ,
			  String message , 
			  boolean isComing , 
			  boolean isSending , 
			  boolean isVideo , 
			  String realImage,
			  String msgType,
			  String from,
			  String showTimeStr,
			  String msg_id,
			  String touserid,
			  String frouserid,
			  String user_name,
			  boolean isSendShareMsg,
			  boolean isSendCardMsg,
			  boolean isCardMsgComing,
			  String tagA,
		   String tagB,
			  String adUrl,
			  String groupNickName,
			  String redPkgSender,
			  boolean isCardSmsMsg,
			  boolean isGetRedPkg,
			  boolean isGetRedPkgTipsCome,
			  boolean isGetBuildGroupTipsCome,
			  boolean isGetBuildGroupTipsSend,
			  String mTaskId,
			  boolean isCardVideoComing,
			  boolean isPicCaptchaComing,
			  boolean isReffCodeComing,
			  boolean isVoiceRead,
			  String fileSize,
			  boolean isPicMsgCome,
			  boolean isPicMsgSend,
			  boolean isVideoMsgCome,
			  boolean isVideoMsgSend,
			  boolean isVoiceMsgCome,
			  boolean isVoiceMsgSend,
			  String mVideoThumbnail,
			  String mVideoAddr,

			  boolean isTransMoneySend,
			  boolean isTransMoneyRecv,
			  boolean isPicEmotionMsgCome,
			  boolean isPicEmotionMsgSend,
			  boolean msgSendStatus,
			  boolean isMsgSending,
			  boolean isCheckRegister,
			  boolean isCheckLogin,
			  String share_id,
		boolean isRevocationMsg,
		boolean isCheckMining,
		boolean isRevocationMsgflag,
			  boolean isShareMsgComing,
			  String urlTitle,
			  String urlBlog,
			  String groupHeadImg,
			  String title,
			  String headImg,
			  String orderTop,
			  String friendMark,
			  boolean isRedPkgComing,
			  boolean isRedPkgSend,
			  String image,
			  int type,
			  String to,
			  boolean isPicOrVideoSend,
			  boolean isPicOrVideoComing,
			  Date date,
			  String userId,
			  int icon,
			  String nickname,
			  boolean isReaded,
			  String dateStr,
			  boolean mClaim2FriendCome,
			  boolean isCoinAskSend,
		   String orderId){

		this.id = id;
		this.message = message;
		this.isComing = isComing;
		this.isSending = isSending;
		this.isVideo = isVideo;
		this.realImage = realImage;
		this.msgType = msgType;
		this.from = from;
		this.showTimeStr = showTimeStr;
		this.msg_id = msg_id;
		this.touserid = touserid;
		this.frouserid = frouserid;
		this.user_name = user_name;
		this.isSendShareMsg = isSendShareMsg;
		this.isSendCardMsg = isSendCardMsg;
		this.isCardMsgComing = isCardMsgComing;
		this.tagA = tagA;
		this.tagB = tagB;
		this.adUrl = adUrl;
		this.groupNickName = groupNickName;
		this.redPkgSender = redPkgSender;
		this.isCardSmsMsgComing = isCardSmsMsg;
		this.isGetRedPkg = isGetRedPkg;
		this.isGetRedPkgTipsCome = isGetRedPkgTipsCome;
		this.isGetBuildGroupTipsCome = isGetBuildGroupTipsCome;
		this.isGetBuildGroupTipsSend = isGetBuildGroupTipsSend;
		this.mTaskId = mTaskId;
		this.isCardVideoComing = isCardVideoComing;
		this.isPicCaptchaComing = isPicCaptchaComing;
		this.isReffCodeComing = isReffCodeComing;
		this.isVoiceRead = isVoiceRead;
		this.fileSize = fileSize;
		this.isPicMsgCome = isPicMsgCome;
		this.isPicMsgSend = isPicMsgSend;
		this.isVideoMsgCome = isVideoMsgCome;
		this.isVideoMsgSend = isVideoMsgSend;
		this.isVoiceMsgCome = isVoiceMsgCome;
		this.isVoiceMsgSend = isVoiceMsgSend;

		this.mVideoThumbnail = mVideoThumbnail;
		this.mVideoAddr =  mVideoAddr;

		this.isTransMoneySend = isTransMoneySend;
		this.isTransMoneyRecv = isTransMoneyRecv;
		this.isPicEmotionMsgCome = isPicEmotionMsgCome;
		this.isPicEmotionMsgSend = isPicEmotionMsgSend;
		this.msgSendStatus = msgSendStatus;
		this.isMsgSending = isMsgSending;
		this.isCheckRegister = isCheckRegister;
		this.isCheckLogin = isCheckLogin;
		this.share_id = share_id;
		this.isRevocationMsg = isRevocationMsg;
		this.isCheckMining = isCheckMining;
		this.isRevocationMsgflag = isRevocationMsgflag;
		this.isShareMsgComing = isShareMsgComing;

		this.urlTitle = urlTitle;
		this.urlBlog = urlBlog;
		this.groupHeadImg = groupHeadImg;
		this.title = title;
		this.headImg = headImg;
		this.orderTop = orderTop;
		this.friendMark = friendMark;
		this.isRedPkgComing = isRedPkgComing;
		this.isRedPkgSend = isRedPkgSend;
		this.image = image;
		this.type = type;
		this.to = to;
		this.isPicOrVideoSend = isPicOrVideoSend;
		this.isPicOrVideoComing = isPicOrVideoComing;
		this.date = date;
		this.userId = userId;
		this.icon = icon;
		this.nickname = nickname;
		this.isReaded = isReaded;
		this.dateStr = dateStr;
		this.mClaim2FriendCome = mClaim2FriendCome;
		this.isCoinAskSend = isCoinAskSend;
		this.orderId = orderId;
	}

	/**
	 * Sets text, direction, owner id, icon, nickname, read flag and display date. Everything else
	 * keeps its default, including date, so getDate returns null and dateStr is not derived from
	 * any Date.
	 */
	public ChatMessage(String message,
					   boolean isComing,
					   String userId,
					   int icon,
					   String nickname,
					   boolean isReaded,
					   String dateStr){
		super();
		this.message = message;
		this.isComing = isComing;
		this.userId = userId;
		this.icon = icon;
		this.nickname = nickname;
		this.isReaded = isReaded;
		this.dateStr = dateStr;
	}
	/**
	 * Takes the two red-packet flags as strings, and redPkgSend comes before redPkgComing in the
	 * list. id and date stay null, so the time strings are whatever the caller passes.
	 */
	public ChatMessage(String message ,
					   boolean isComing ,
					   boolean isSending ,
					   boolean isVideo ,
					   String realImage,
					   String msgType,
					   String from,
					   String image,
					   int type,
					   String to,
					   boolean isPicOrVideoSend,
					   boolean isPicOrVideoComing,
					   String userId,
					   int icon,
					   String nickname,
					   boolean isReaded,
					   String dateStr,
					   String showTimeStr,
					   String msg_id,
					   String touserid,
					   String frouserid,
					   String redPkgSend,
					   String redPkgComing,
					   String user_name){
		super();
		this.message = message;
		this.isComing = isComing;
		this.isSending = isSending;
		this.isVideo = isVideo;
		this.realImage = realImage;
		this.msgType = msgType;
		this.from = from;
		this.image = image;
		this.type = type;
		this.to = to;
		this.isPicOrVideoSend = isPicOrVideoSend;
		this.isPicOrVideoComing = isPicOrVideoComing;
		this.userId = userId;
		this.icon = icon;
		this.nickname = nickname;
		this.isReaded = isReaded;
		this.dateStr = dateStr;
		this.showTimeStr = showTimeStr;
		this.msg_id = msg_id;
		this.touserid = touserid;
		this.frouserid = frouserid;
		// TextUtils.isEmpty runs before equals, so null or "" gives false. Only the exact text "1"
		// gives true, and "0" or "true" give false. The next line applies the same rule to
		// redPkgSend.
		this.isRedPkgComing = !TextUtils.isEmpty(redPkgComing)&& redPkgComing.equals("1") ?true:false;//是否是NeedCoin消息
		this.isRedPkgSend = !TextUtils.isEmpty(redPkgSend)&& redPkgSend.equals("1") ?true:false;
		this.user_name = user_name;

	}

	/**
	 * Reads the same field as isGetRedPkgTipsFlag and isGetRedPkgTipsCome further down.
	 * setGetRedPkgTipsCome is the only setter method for that field.
	 */
	public boolean getIsGetRedPkgTipsCome() {
		return isGetRedPkgTipsCome;
	}

	public void setGetRedPkgTipsCome(boolean isGetRedPkgTipsCome) {
		this.isGetRedPkgTipsCome = isGetRedPkgTipsCome;
	}

	/**
	 * isGetRedPkgFlag and setGetRedPkgFlag reach this same field.
	 */
	public boolean isGetRedPkg() {
		return isGetRedPkg;
	}

	public void setGetRedPkg(boolean getRedPkg) {
		isGetRedPkg = getRedPkg;
	}

	/**
	 * The same flag is also read by isCardSmsMsgFlag, isNoticeMsg, isNoticeMessage and
	 * isSystemMsg, and written by setCardSmsMsgFlag.
	 */
	public boolean isCardSmsMsgComing() {
		return isCardSmsMsgComing;
	}

	public void setCardSmsMsgComing(boolean cardSmsMsg) {
		isCardSmsMsgComing = cardSmsMsg;
	}

	/**
	 * isVoiceReadFlag and setVoiceReadFlag reach the same field.
	 */
	public boolean isVoiceRead() {
		return isVoiceRead;
	}

	public void setVoiceRead(boolean voiceRead) {
		isVoiceRead = voiceRead;
	}

	/**
	 * Kept as text exactly as given, with no parsing or unit handling here.
	 */
	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	/**
	 * Each of the six media flags from here down has a second pair under a ...Flag name. isImage,
	 * isVoice and isVideoType OR the send flag with the come flag, so either direction counts.
	 */
	public boolean isPicMsgCome() {
		return isPicMsgCome;
	}

	public void setPicMsgCome(boolean picMsgCome) {
		isPicMsgCome = picMsgCome;
	}

	public boolean isPicMsgSend() {
		return isPicMsgSend;
	}

	public void setPicMsgSend(boolean picMsgSend) {
		isPicMsgSend = picMsgSend;
	}

	public boolean isVideoMsgCome() {
		return isVideoMsgCome;
	}

	public void setVideoMsgCome(boolean videoMsgCome) {
		isVideoMsgCome = videoMsgCome;
	}

	public boolean isVideoMsgSend() {
		return isVideoMsgSend;
	}

	public void setVideoMsgSend(boolean videoMsgSend) {
		isVideoMsgSend = videoMsgSend;
	}

	public boolean isVoiceMsgCome() {
		return isVoiceMsgCome;
	}

	public void setVoiceMsgCome(boolean voiceMsgCome) {
		isVoiceMsgCome = voiceMsgCome;
	}

	public boolean isVoiceMsgSend() {
		return isVoiceMsgSend;
	}

	public void setVoiceMsgSend(boolean voiceMsgSend) {
		isVoiceMsgSend = voiceMsgSend;
	}

	/**
	 * Returns the stored list itself, so a change made through it shows in this message and in any
	 * clone.
	 */
	public List<String> getImgurls() {
		return imgurls;
	}

	public void setImgurls(List<String> imgurls) {
		this.imgurls = imgurls;
	}

	/**
	 * setRevocationFlag, setWithdrawNotice, setRevoked, isRevocationFlag and isRecalled all reach
	 * this field. It is distinct from isRevocationMsgflag.
	 */
	public boolean isRevocationMsg() {
		return isRevocationMsg;
	}

	public void setRevocationMsg(boolean revocationMsg) {
		isRevocationMsg = revocationMsg;
	}

	/**
	 * The field is public, so it can also be changed without this setter. isCheckMiningFlag and
	 * setCheckMiningFlag are further names for it.
	 */
	public boolean isCheckMining() {
		return isCheckMining;
	}

	public void setCheckMining(boolean checkMining) {
		isCheckMining = checkMining;
	}

	/**
	 * Reaches share_id, which is parceled, compared and hashed.
	 */
	public String getShareId() {
		return share_id;
	}

	public void setShareId(String share_id) {
		this.share_id = share_id;
	}

	/**
	 * Also reached as isMsgSendingFlag and setMsgSendingFlag.
	 */
	public boolean isMsgSending() {
		return isMsgSending;
	}

	public void setMsgSending(boolean msgSending) {
		isMsgSending = msgSending;
	}

	public boolean isCheckLogin() {
		return isCheckLogin;
	}

	/**
	 * Read again by isMsgSendStatusFlag, which has no setter of its own.
	 */
	public boolean isMsgSendStatus() {
		return msgSendStatus;
	}

	public void setMsgSendStatus(boolean msgSendStatus) {
		this.msgSendStatus = msgSendStatus;
	}

	/**
	 * Also reached as isCheckRegisterFlag and setCheckRegisterFlag.
	 */
	public void setCheckRegister(boolean isCheckRegister) {
		this.isCheckRegister = isCheckRegister;
	}

	public boolean isCheckRegister() {
		return isCheckRegister;
	}

	public void setCheckLogin(boolean isCheckLogin) {
		this.isCheckLogin = isCheckLogin;
	}

	/**
	 * isReffCodeFlag and setReffCodeFlag reach the same field.
	 */
	public boolean isReffCodeComing() {
		return isReffCodeComing;
	}

	public void setReffCodeComing(boolean reffCodeComing) {
		this.isReffCodeComing = reffCodeComing;
	}

	/**
	 * isPicCaptchaFlag and setPicCaptchaFlag reach the same field.
	 */
	public boolean isPicCaptchaComing() {
		return isPicCaptchaComing;
	}

	public void setPicCaptchaComing(boolean picCaptchaComing) {
		isPicCaptchaComing = picCaptchaComing;
	}

	/**
	 * isCardVideoFlag and setCardVideoFlag reach the same field.
	 */
	public boolean isCardVideoComing() {
		return isCardVideoComing;
	}

	public void setCardVideoComing(boolean cardVideoComing) {
		this.isCardVideoComing = cardVideoComing;
	}

	/**
	 * isCard and isCardType OR this flag with isCardMsgComing. isSendCardMsgFlag and
	 * setSendCardMsgFlag are further names for it.
	 */
	public boolean isSendCardMsg() {
		return isSendCardMsg;
	}

	public void setSendCardMsg(boolean isSendCardMsg) {
		this.isSendCardMsg = isSendCardMsg;
	}

	/**
	 * Also reached through isCardMsgComingFlag and setCardMsgComingFlag.
	 */
	public boolean isCardMsgComing() {
		return isCardMsgComing;
	}

	public void setCardMsgComing(boolean isCardMsgShow) {
		this.isCardMsgComing = isCardMsgShow;
	}

	/**
	 * isShare and isLinkType OR this flag with isSendShareMsg.
	 */
	public boolean isShareMsgComing() {
		return isShareMsgComing;
	}

	public void setShareMsgComing(boolean shareMsgComing) {
		this.isShareMsgComing = shareMsgComing;
	}

	/**
	 * setShareMsg, setShareMessage, setShared, setLinkMsg, setLinkMessage and setSendShareMsgFlag
	 * all write this one flag, so the last call wins.
	 */
	public boolean isSendShareMsg() {
		return isSendShareMsg;
	}

	public void setSendShareMsg(boolean isSendShareMsg) {
		this.isSendShareMsg = isSendShareMsg;
	}

	/**
	 * setShareTitle also writes urlTitle. setUrl and setShareUrl write urlBlog.
	 */
	public String getUrlTitle() {
		return urlTitle;
	}

	public void setUrlTitle(String urlTitle) {
		this.urlTitle = urlTitle;
	}

	public String getUrlBlog() {
		return urlBlog;
	}

	public void setUrlBlog(String urlBlog) {
		this.urlBlog = urlBlog;
	}

	/**
	 * This setter is the only way to fill the field apart from the Parcel, because no constructor
	 * takes it.
	 */
	public void setGroupHeadImgSmall(String groupHeadImgSmall) {
		this.groupHeadImgSmall = groupHeadImgSmall;
	}

	public String getGroupHeadImgSmall() {
		return groupHeadImgSmall;
	}

	/**
	 * setGroupHead writes the same field.
	 */
	public String getGroupHeadImg() {
		return groupHeadImg;
	}

	public void setGroupHeadImg(String groupHeadImg) {
		this.groupHeadImg = groupHeadImg;
	}

	/**
	 * getGroupName, setGroupName, setChatName and setReceiverName share this field, so a group
	 * name and a receiver name cannot be held at once.
	 */
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * setAvatar, setHeadImage, setSenderHead(String) and setSenderAvatar write the same field.
	 */
	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getMsgId() {
		return user_name;
	}

	public void setMsgId(String user_name) {
		this.user_name = user_name;
	}

	/**
	 * Held as text. setTime, setTimestamp, setTimeStamp and setTimeMillis store their argument
	 * here unparsed.
	 */
	public String getOrderTop() {
		return orderTop;
	}

	public void setOrderTop(String orderTop) {
		this.orderTop = orderTop;
	}

	public String getFriendMark() {
		return friendMark;
	}

	public void setFriendMark(String friendMark) {
		this.friendMark = friendMark;
	}

	/**
	 * orderId is also a public field. It is parceled after isCoinAskSend and takes part in equals
	 * and hashCode.
	 */
	public void setOrderId(String orderId) {

		this.orderId = orderId;

	}
	public String getOrderId(){
		return this.orderId;
	}

	/**
	 * isRedPacket() and isRedPacketType() OR this flag with isRedPkgComing. The public field named
	 * isRedPacket further down is a separate value that this class never writes.
	 */
	public boolean isRedPkgSend() {
		return isRedPkgSend;
	}

	public void setRedPkgSend(boolean redPkgSend) {
		this.isRedPkgSend = redPkgSend;
	}
	/**
	 * isClaimSend, isSendClaimMsg and isCoinAskSendFlag read the same field.
	 */
	public boolean isCoinAskSend() {
		return isCoinAskSend;
	}

	public void setCoinAskSend(boolean coinAskSend) {
		isCoinAskSend = coinAskSend;
	}

	/**
	 * Also reached as isRedPkgCommingFlag and setRedPkgCommingFlag.
	 */
	public boolean isRedPkgComing() {
		return isRedPkgComing;
	}

	public void setRedPkgComing(boolean redPkgComing) {
		this.isRedPkgComing = redPkgComing;
	}

	/**
	 * isMClaim2FriendComeFlag and setMClaim2FriendComeFlag reach the same field.
	 */
	public boolean isMClaim2FriendCome() {
		return mClaim2FriendCome;
	}

	public void setClaim2FriendCome(boolean mClaim2FriendCome) {
		this.mClaim2FriendCome = mClaim2FriendCome;
	}

	/**
	 * getReceiverId, getGroupId and their setters, plus setToUserId and setToId, reach this same
	 * field.
	 */
	public String getTouserid() {
		return touserid;
	}

	public void setTouserid(String touserid) {
		this.touserid = touserid;
	}

	/**
	 * getFroUserId and the six sender-id setters further down also write frouserid, so whichever
	 * is called last decides its value.
	 */
	public String getFrouserid() {
		return frouserid;
	}

	public void setFrouserid(String frouserid) {
		this.frouserid = frouserid;
	}

	/**
	 * getMessageId, setMessageId and getWaitMsgId reach the same msg_id field.
	 */
	public String getMsgIdAlt() {
		return msg_id;
	}

	public void setMsgIdAlt(String msg_id) {
		this.msg_id = msg_id;
	}

	/**
	 * setTimeText, setTimeLabel and setSendTime write this same string.
	 */
	public String getShowTimeStr() {
		return showTimeStr;
	}

	public void setShowTimeStr(String showTimeStr) {
		this.showTimeStr = showTimeStr;
	}

	/**
	 * setGroupPhone writes here too.
	 */
	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * getAttachment, setAttachment and setImageUrl reach the same field.
	 */
	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	/**
	 * setSenderPhone writes the same field.
	 */
	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}
	/**
	 * setMessageType and setContentType write the same field.
	 */
	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	/**
	 * setFileUrl and setFilePath write here as well.
	 */
	public String getRealImage() {
		return realImage;
	}

	public void setRealImage(String realImage) {
		this.realImage = realImage;
	}

	public String getExtraF() {
		return extraF;
	}

	public void setExtraF(String extra_f) {
		this.extraF = extra_f;
	}

	public String getExtraG() {
		return extraG;
	}

	public void setExtraG(String extra_g) {
		this.extraG = extra_g;
	}

	/**
	 * isVideoFlag and setVideoFlag are further names for this field.
	 */
	public boolean isVideo() {
		return isVideo;
	}

	public void setVideo(boolean isVideo) {
		this.isVideo = isVideo;
	}

	public boolean isSending() {
		return isSending;
	}
	public void setSending(boolean isSending) {
		this.isSending = isSending;
	}


	/**
	 * isPicOrVideoSendFlag and setPicOrVideoSendFlag reach the same field.
	 */
	public boolean isPicOrVideoSend() {
		return isPicOrVideoSend;
	}

	public void setPicOrVideoSend(boolean isPicSend) {
		this.isPicOrVideoSend = isPicSend;
	}

	public boolean isPicOrVideoComing() {
		return isPicOrVideoComing;
	}

	public void setPicOrVideoComing(boolean messageType) {
		this.isPicOrVideoComing = messageType;
	}


	/**
	 * Changes only the text. date keeps its old value, so the two can disagree.
	 */
	public void setDateStr(String dateStr) {
		this.dateStr = dateStr;
	}

	public Bitmap getMBitmap() {
		return mBitmap;
	}

	public void setMBitmap(Bitmap mBitmap) {
		this.mBitmap = mBitmap;
	}

	public String getDateStr() {
		return dateStr;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	/**
	 * getContent, setContent, getTextContent and setTextContent reach the same message field.
	 */
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public boolean isComing() {
		return isComing;
	}
	public void setComing(boolean isComing) {
		this.isComing = isComing;
	}
	public Date getDate() {
		return date;
	}
	/**
	 * Stores the Date and rewrites dateStr from it with a new formatter, so no SimpleDateFormat
	 * instance is shared between calls or threads. The formatter uses the device's default time
	 * zone and locale, and HH is a 24-hour clock, so 6:08:05 pm comes out as a time part of
	 * "18:08:05" after the four-digit year, month and day.
	 */
	public void setDate(Date date) {
		this.date = date;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		this.dateStr =  sdf.format(date);
	}
	/**
	 * setOwnerId, setOwnerUserId, setOwner, setLoginUserId, setLoginUser and setUserIdentifier all
	 * write this field.
	 */
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getIcon() {
		return icon;
	}
	public void setIcon(int icon) {
		this.icon = icon;
	}

	/**
	 * isReadedFlag reads the same field.
	 */
	public boolean isReaded() {
		return isReaded;
	}
	public void setReaded(boolean isReaded) {
		this.isReaded = isReaded;
	}

	/**
	 * Reads id, the only way to reach it besides the long constructor and the Parcel.
	 */
	public Long getChatId() {
		return this.id;
	}
	public void setChatId(Long id) {
		this.id = id;
	}

	/**
	 * From here to isReadedFlag, each ...Flag method is a second name for a field that already has
	 * a getter or setter above, so a change through either name is seen through both.
	 */
	public boolean isComingFlag() {
		return this.isComing;
	}
	public void setComingFlag(boolean isComing) {
		this.isComing = isComing;
	}

	public boolean isSendingFlag() {
		return this.isSending;
	}
	public void setSendingFlag(boolean isSending) {
		this.isSending = isSending;
	}

	public boolean isVideoFlag() {
		return this.isVideo;
	}
	public void setVideoFlag(boolean isVideo) {
		this.isVideo = isVideo;
	}

	public boolean isSendShareMsgFlag() {
		return this.isSendShareMsg;
	}
	public void setSendShareMsgFlag(boolean isSendShareMsgFlag) {
		this.isSendShareMsg = isSendShareMsgFlag;
	}

	public boolean isSendCardMsgFlag() {
		return this.isSendCardMsg;
	}
	public void setSendCardMsgFlag(boolean isSendCardMsgFlag) {
		this.isSendCardMsg = isSendCardMsgFlag;
	}

	public boolean isCardMsgComingFlag() {
		return this.isCardMsgComing;
	}
	public void setCardMsgComingFlag(boolean isCardMsgComingFlag) {
		this.isCardMsgComing = isCardMsgComingFlag;
	}

	public String getAdUrl() {
		return this.adUrl;
	}
	public void setAdUrl(String adUrl) {
		this.adUrl = adUrl;
	}

	public String getGroupNickName() {
		return this.groupNickName;
	}
	public void setGroupNickName(String groupNickName) {
		this.groupNickName = groupNickName;
	}

	public String getRedPkgSender() {
		return this.redPkgSender;
	}
	public void setRedPkgSender(String redPkgSender) {
		this.redPkgSender = redPkgSender;
	}

	public boolean isCardSmsMsgFlag() {
		return this.isCardSmsMsgComing;
	}
	public void setCardSmsMsgFlag(boolean isCardSmsMsgFlag) {
		this.isCardSmsMsgComing = isCardSmsMsgFlag;
	}

	public boolean isGetRedPkgFlag() {
		return this.isGetRedPkg;
	}
	public void setGetRedPkgFlag(boolean isGetRedPkgFlag) {
		this.isGetRedPkg = isGetRedPkgFlag;
	}

	/**
	 * Has no setter under this name. setGetRedPkgTipsCome writes the field.
	 */
	public boolean isGetRedPkgTipsFlag() {
		return this.isGetRedPkgTipsCome;
	}

	public boolean isGetBuildGroupTipsCome() {
		return this.isGetBuildGroupTipsCome;
	}
	public void setGetBuildGroupTipsCome(boolean isGetBuildGroupTipsCome) {
		this.isGetBuildGroupTipsCome = isGetBuildGroupTipsCome;
	}

	public boolean isGetBuildGroupTipsSend() {
		return this.isGetBuildGroupTipsSend;
	}
	public void setGetBuildGroupTipsSend(boolean isGetBuildGroupTipsSend) {
		this.isGetBuildGroupTipsSend = isGetBuildGroupTipsSend;
	}

	public String getMTaskId() {
		return this.mTaskId;
	}
	public void setMTaskId(String mTaskId) {
		this.mTaskId = mTaskId;
	}

	public boolean isCardVideoFlag() {
		return this.isCardVideoComing;
	}
	public void setCardVideoFlag(boolean isCardVideoFlag) {
		this.isCardVideoComing = isCardVideoFlag;
	}

	public boolean isPicCaptchaFlag() {
		return this.isPicCaptchaComing;
	}
	public void setPicCaptchaFlag(boolean isPicCaptchaFlag) {
		this.isPicCaptchaComing = isPicCaptchaFlag;
	}

	public boolean isReffCodeFlag() {
		return this.isReffCodeComing;
	}
	public void setReffCodeFlag(boolean isReffCodeComing) {
		this.isReffCodeComing = isReffCodeComing;
	}

	public boolean isVoiceReadFlag() {
		return this.isVoiceRead;
	}

	public void setVoiceReadFlag(boolean isVoiceRead) {
		this.isVoiceRead = isVoiceRead;
	}


	public boolean isPicMsgComeFlag() {
		return this.isPicMsgCome;
	}

	public void setPicMsgComeFlag(boolean isPicMsgCome) {
		this.isPicMsgCome = isPicMsgCome;
	}

	public boolean isPicMsgSendFlag() {
		return this.isPicMsgSend;
	}

	public void setPicMsgSendFlag(boolean isPicMsgSend) {
		this.isPicMsgSend = isPicMsgSend;
	}
	public boolean isVideoMsgComeFlag() {
		return this.isVideoMsgCome;
	}

	public void setVideoMsgComeFlag(boolean isVideoMsgCome) {
		this.isVideoMsgCome = isVideoMsgCome;
	}

	public boolean isVideoMsgSendFlag() {
		return this.isVideoMsgSend;
	}

	public void setVideoMsgSendFlag(boolean isVideoMsgSend) {
		this.isVideoMsgSend = isVideoMsgSend;
	}

	public boolean isVoiceMsgComeFlag() {
		return this.isVoiceMsgCome;
	}

	public void setVoiceMsgComeFlag(boolean isVoiceMsgCome) {
		this.isVoiceMsgCome = isVoiceMsgCome;
	}

	public boolean isVoiceMsgSendFlag() {
		return this.isVoiceMsgSend;
	}

	public void setVoiceMsgSendFlag(boolean isVoiceMsgSend) {
		this.isVoiceMsgSend = isVoiceMsgSend;
	}

	public String getMVideoThumbnail() {
		return this.mVideoThumbnail;
	}

	public void setMVideoThumbnail(String mVideoThumbnail) {
		this.mVideoThumbnail = mVideoThumbnail;
	}

	public String getMVideoAddr() {
		return this.mVideoAddr;
	}

	public void setMVideoAddr(String mVideoAddr) {
		this.mVideoAddr = mVideoAddr;
	}

	public boolean isTransMoneySend() {
		return isTransMoneySend;
	}

	public void setTransMoneySend(boolean isTransMoneySend) {
		this.isTransMoneySend = isTransMoneySend;
	}

	public boolean isTransMoneyRecv() {
		return isTransMoneyRecv;
	}

	public void setTransMoneyRecv(boolean isTransMoneyRecv) {
		this.isTransMoneyRecv = isTransMoneyRecv;
	}

	public boolean isPicEmotionMsgCome() {
		return this.isPicEmotionMsgCome;
	}
	public void setPicEmotionMsgCome(boolean isPicEmotionMsgCome) {
		this.isPicEmotionMsgCome = isPicEmotionMsgCome;
	}

	public boolean isPicEmotionMsgSend() {
		return this.isPicEmotionMsgSend;
	}
	public void setPicEmotionMsgSend(boolean isPicEmotionMsgSend) {
		this.isPicEmotionMsgSend = isPicEmotionMsgSend;
	}

	/**
	 * Read-only alias; setMsgSendStatus and the setSuccess family write the field.
	 */
	public boolean isMsgSendStatusFlag() {
		return this.msgSendStatus;
	}

	public boolean isMsgSendingFlag() {
		return this.isMsgSending;
	}
	public void setMsgSendingFlag(boolean isMsgSendingFlag) {
		this.isMsgSending = isMsgSendingFlag;
	}

	public boolean isCheckRegisterFlag() {
		return this.isCheckRegister;
	}
	public void setCheckRegisterFlag(boolean isCheckRegisterFlag) {
		this.isCheckRegister = isCheckRegisterFlag;
	}

	public boolean isCheckLoginFlag() {
		return this.isCheckLogin;
	}
	public void setCheckLoginFlag(boolean isCheckLoginFlag) {
		this.isCheckLogin = isCheckLoginFlag;
	}

	public boolean isRevocationFlag() {
		return this.isRevocationMsg;
	}
	public void setRevocationFlag(boolean isRevocationFlag) {
		this.isRevocationMsg = isRevocationFlag;
	}

	public boolean isCheckMiningFlag() {
		return this.isCheckMining;
	}

	public void setCheckMiningFlag(boolean isCheckMiningFlag){
		this.isCheckMining = isCheckMiningFlag;
	}
	/**
	 * Reaches isRevocationMsgflag, a separate flag from isRevocationMsg, which setRevocationFlag
	 * writes.
	 */
	public boolean isRevocationMsgflagFlag() {
		return this.isRevocationMsgflag;
	}

	public void setRevocationMsgflagFlag(boolean isCheckMiningFlag) {
		this.isRevocationMsgflag = isCheckMiningFlag;
	}
	public boolean isShareMsgComingFlag() {
		return this.isShareMsgComing;
	}
	public void setShareMsgComingFlag(boolean shareMsgComing) {
		this.isShareMsgComing = shareMsgComing;
	}

	/**
	 * Reads isRedPkgComing, which the long constructor takes directly and the 24-argument one
	 * derives from the "1" test.
	 */
	public boolean isRedPkgCommingFlag() {
		return this.isRedPkgComing;
	}
	public void setRedPkgCommingFlag(boolean redPkgCommingFlag) {
		this.isRedPkgComing = redPkgCommingFlag;
	}
	public boolean isMClaim2FriendComeFlag() {
		return this.mClaim2FriendCome;
	}

	public void setMClaim2FriendComeFlag(boolean mClaim2FriendComeFlag) {
		this.mClaim2FriendCome = mClaim2FriendComeFlag;
	}

	public boolean isRedPkgSendFlag() {
		return this.isRedPkgSend;
	}


	public void setRedPkgSendFlag(boolean redPkgSendFlag) {
		this.isRedPkgSend = redPkgSendFlag;
	}

	public boolean isCoinAskSendFlag() {
		return this.isCoinAskSend;
	}

	public void setCoinAskSendFlag(boolean flag) {
		this.isCoinAskSend = flag;
	}

	public boolean isPicOrVideoSendFlag() {
		return this.isPicOrVideoSend;
	}

	public void setPicOrVideoSendFlag(boolean isPicSendFlag) {
		this.isPicOrVideoSend = isPicSendFlag;
	}

	public boolean isPicOrVideoComingFlag() {
		return this.isPicOrVideoComing;
	}
	public void setPicOrVideoComingFlag(boolean messageTypeFlag) {
		this.isPicOrVideoComing = messageTypeFlag;
	}

	public boolean isReadedFlag() {
		return this.isReaded;
	}


	/**
	 * Builds a one-line dump for logs. Some labels differ from field names, for example
	 * un_line_msg_unread_count_sum and setImgurls, so a search by field name can miss them. It
	 * omits tagA to tagH, isFlagI, isFlagJ, extraF, extraG and the audio, sendMsg and alias-only
	 * fields, and prints the message text and ids in full.
	 */
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("ChatMessage{");
		sb.append("id=").append(id);
		sb.append(", message='").append(message).append('\'');
		sb.append(", isComing=").append(isComing);
		sb.append(", isSending=").append(isSending);
		sb.append(", isVideo=").append(isVideo);
		sb.append(", realImage='").append(realImage).append('\'');
		sb.append(", msgType='").append(msgType).append('\'');
		sb.append(", from='").append(from).append('\'');
		sb.append(", showTimeStr='").append(showTimeStr).append('\'');
		sb.append(", msg_id='").append(msg_id).append('\'');
		sb.append(", touserid='").append(touserid).append('\'');
		sb.append(", frouserid='").append(frouserid).append('\'');
		sb.append(", user_name='").append(user_name).append('\'');
		sb.append(", isSendShareMsg=").append(isSendShareMsg);
		sb.append(", isSendCardMsg=").append(isSendCardMsg);
		sb.append(", isCardMsgComing=").append(isCardMsgComing);
		sb.append(", un_line_msg_unread_count_sum=").append(unLineMsgUnreadCountSum);
		sb.append(", ad_url='").append(adUrl).append('\'');
		sb.append(", group_nick_name='").append(groupNickName).append('\'');
		sb.append(", redPkgSender='").append(redPkgSender).append('\'');
		sb.append(", isCardSmsMsgComing=").append(isCardSmsMsgComing);
		sb.append(", isGetRedPkg=").append(isGetRedPkg);
		sb.append(", GetRedPkgTipscCome=").append(isGetRedPkgTipsCome);
		sb.append(", GetBuildGroupTipsCome=").append(isGetBuildGroupTipsCome);
		sb.append(", GetBuildGroupTipsSend=").append(isGetBuildGroupTipsSend);
		sb.append(", mTask_id='").append(mTaskId).append('\'');
		sb.append(", isCardVideoComing=").append(isCardVideoComing);
		sb.append(", isPicCaptchaComing=").append(isPicCaptchaComing);
		sb.append(", isReffCodeComing=").append(isReffCodeComing);
		sb.append(", isVoiceRead=").append(isVoiceRead);
		sb.append(", fileSize='").append(fileSize).append('\'');
		sb.append(", isPicMsgCome=").append(isPicMsgCome);
		sb.append(", isPicMsgSend=").append(isPicMsgSend);
		sb.append(", isVideoMsgCome=").append(isVideoMsgCome);
		sb.append(", isVideoMsgSend=").append(isVideoMsgSend);
		sb.append(", isVoiceMsgCome=").append(isVoiceMsgCome);
		sb.append(", isVoiceMsgSend=").append(isVoiceMsgSend);
		sb.append(", mVideoThumbnail='").append(mVideoThumbnail).append('\'');
		sb.append(", mVideoAddr='").append(mVideoAddr).append('\'');
		sb.append(", isTransMoneySend=").append(isTransMoneySend);
		sb.append(", isTransMoneyRecv=").append(isTransMoneyRecv);
		sb.append(", isPicEmotionMsgCome=").append(isPicEmotionMsgCome);
		sb.append(", isPicEmotionMsgSend=").append(isPicEmotionMsgSend);
		sb.append(", setImgurls=").append(imgurls);
		sb.append(", msgSendStaus=").append(msgSendStatus);
		sb.append(", isMsgSending=").append(isMsgSending);
		sb.append(", isCheckRegister=").append(isCheckRegister);
		sb.append(", isCheckLogin=").append(isCheckLogin);
		sb.append(", share_id='").append(share_id).append('\'');
		sb.append(", isRevocationMsg=").append(isRevocationMsg);
		sb.append(", isCheckMining=").append(isCheckMining);
		sb.append(", isRevocationMsgflag=").append(isRevocationMsgflag);
		sb.append(", isShareMsgComing=").append(isShareMsgComing);
		sb.append(", urlTitle='").append(urlTitle).append('\'');
		sb.append(", urlBlog='").append(urlBlog).append('\'');
		sb.append(", groupHeadImg='").append(groupHeadImg).append('\'');
		sb.append(", groupHeadImgSmall='").append(groupHeadImgSmall).append('\'');
		sb.append(", title='").append(title).append('\'');
		sb.append(", headImg='").append(headImg).append('\'');
		sb.append(", orderTop='").append(orderTop).append('\'');
		sb.append(", friendMark='").append(friendMark).append('\'');
		sb.append(", isRedPkgComming=").append(isRedPkgComing);
		sb.append(", isRedPkgSend=").append(isRedPkgSend);
		sb.append(", image='").append(image).append('\'');
		sb.append(", type=").append(type);
		sb.append(", to='").append(to).append('\'');
		sb.append(", isPicOrVideosend=").append(isPicOrVideoSend);
		sb.append(", isPicOrVideocoming=").append(isPicOrVideoComing);
		sb.append(", date=").append(date);
		sb.append(", userId='").append(userId).append('\'');
		sb.append(", icon=").append(icon);
		// Appends Bitmap.toString, not pixel data.
		sb.append(", mBitmap=").append(mBitmap);
		sb.append(", nickname='").append(nickname).append('\'');
		sb.append(", readed=").append(isReaded);
		sb.append(", dateStr='").append(dateStr).append('\'');
		sb.append(", mShareContact2FriendSend=").append(mShareContact2FriendSend);
		sb.append(", mShareContact2FriendCome=").append(mShareContact2FriendCome);
		sb.append(", isCoinAskSend=").append(isCoinAskSend);
		sb.append(", mClaim2FriendCome=").append(mClaim2FriendCome);
		sb.append(", orderId=").append(orderId);
		sb.append('}');
		return sb.toString();
	}

	/**
	 * Returns 0 because the flattened form holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * A Parcel carries no field names, so the constructor below must read exactly this sequence.
	 * Adding, dropping or swapping one write shifts every later read. Booleans go as one byte, 1
	 * or 0, and flags is not used.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeValue stores a type tag before the value, so a null id comes back as null.
		dest.writeValue(this.id);
		dest.writeString(this.message);
		dest.writeByte(this.isComing ? (byte) 1 : (byte) 0);
		dest.writeByte(this.isSending ? (byte) 1 : (byte) 0);
		dest.writeByte(this.isVideo ? (byte) 1 : (byte) 0);
		dest.writeString(this.realImage);
		dest.writeString(this.msgType);
		dest.writeString(this.from);
		dest.writeString(this.showTimeStr);
		dest.writeString(this.msg_id);
		dest.writeString(this.touserid);
		dest.writeString(this.frouserid);
		dest.writeString(this.user_name);
		dest.writeByte(this.isSendShareMsg ? (byte) 1 : (byte) 0);
		dest.writeByte(this.isSendCardMsg ? (byte) 1 : (byte) 0);
		dest.writeByte(this.isCardMsgComing ? (byte) 1 : (byte) 0);
		dest.writeString(this.tagA);
		dest.writeString(this.tagB);
		dest.writeString(this.tagC);
		dest.writeString(this.tagD);
		dest.writeString(this.tagE);
		dest.writeString(this.tagH);
		dest.writeByte(this.isFlagI ? (byte) 1 : (byte) 0);
		dest.writeByte(this.isFlagJ ? (byte) 1 : (byte) 0);
		dest.writeInt(this.unLineMsgUnreadCountSum);
		dest.writeString(this.adUrl);
		dest.writeString(this.groupNickName);
		dest.writeString(this.redPkgSender);
		dest.writeByte(this.isCardSmsMsgComing ? (byte) 1 : (byte) 0);
		dest.writeByte(this.isGetRedPkg ? (byte) 1 : (byte) 0);
		dest.writeByte(this.isGetRedPkgTipsCome ? (byte) 1 : (byte) 0);
		dest.writeByte(this.isGetBuildGroupTipsCome ? (byte) 1 : (byte) 0);
		dest.writeByte(this.isGetBuildGroupTipsSend ? (byte) 1 : (byte) 0);
		dest.writeString(this.mTaskId);
		dest.writeByte(this.isCardVideoComing ? (byte) 1 : (byte) 0);
		dest.writeByte(this.isPicCaptchaComing ? (byte) 1 : (byte) 0);
		dest.writeByte(this.isReffCodeComing ? (byte) 1 : (byte) 0);
		dest.writeByte(this.isVoiceRead ? (byte) 1 : (byte) 0);
		dest.writeString(this.fileSize);
		dest.writeByte(this.isPicMsgCome ? (byte) 1 : (byte) 0);
		dest.writeByte(this.isPicMsgSend ? (byte) 1 : (byte) 0);
		dest.writeByte(this.isVideoMsgCome ? (byte) 1 : (byte) 0);
		dest.writeByte(this.isVideoMsgSend ? (byte) 1 : (byte) 0);
		dest.writeByte(this.isVoiceMsgCome ? (byte) 1 : (byte) 0);
		dest.writeByte(this.isVoiceMsgSend ? (byte) 1 : (byte) 0);
		dest.writeString(this.mVideoThumbnail);
		dest.writeString(this.mVideoAddr);
		dest.writeByte(this.isTransMoneySend ? (byte) 1 : (byte) 0);
		dest.writeByte(this.isTransMoneyRecv ? (byte) 1 : (byte) 0);
		dest.writeByte(this.isPicEmotionMsgCome ? (byte) 1 : (byte) 0);
		dest.writeByte(this.isPicEmotionMsgSend ? (byte) 1 : (byte) 0);
		// writeStringList pairs with createStringArrayList in the reader, which rebuilds the list
		// as a new ArrayList.
		dest.writeStringList(this.imgurls);
		dest.writeByte(this.msgSendStatus ? (byte) 1 : (byte) 0);
		dest.writeByte(this.isMsgSending ? (byte) 1 : (byte) 0);
		dest.writeByte(this.isCheckRegister ? (byte) 1 : (byte) 0);
		dest.writeByte(this.isCheckLogin ? (byte) 1 : (byte) 0);
		dest.writeString(this.share_id);
		dest.writeByte(this.isRevocationMsg ? (byte) 1 : (byte) 0);
		dest.writeByte(this.isCheckMining ? (byte) 1 : (byte) 0);
		dest.writeByte(this.isRevocationMsgflag ? (byte) 1 : (byte) 0);
		dest.writeByte(this.isShareMsgComing ? (byte) 1 : (byte) 0);
		dest.writeString(this.urlTitle);
		dest.writeString(this.urlBlog);
		dest.writeString(this.groupHeadImg);
		dest.writeString(this.groupHeadImgSmall);
		dest.writeString(this.title);
		dest.writeString(this.headImg);
		dest.writeString(this.orderTop);
		dest.writeString(this.friendMark);
		dest.writeByte(this.isRedPkgComing ? (byte) 1 : (byte) 0);
		dest.writeByte(this.isRedPkgSend ? (byte) 1 : (byte) 0);
		dest.writeString(this.image);
		dest.writeInt(this.type);
		dest.writeString(this.to);
		dest.writeByte(this.isPicOrVideoSend ? (byte) 1 : (byte) 0);
		dest.writeByte(this.isPicOrVideoComing ? (byte) 1 : (byte) 0);
		dest.writeLong(this.date != null ? this.date.getTime() : -1);
		dest.writeString(this.userId);
		dest.writeInt(this.icon);
		// Writes the Bitmap itself into the Parcel, with no write flags.
		dest.writeParcelable(this.mBitmap, 0);
		dest.writeString(this.nickname);
		dest.writeByte(this.isReaded ? (byte) 1 : (byte) 0);
		dest.writeString(this.dateStr);
		dest.writeByte(this.mShareContact2FriendSend ? (byte) 1 : (byte) 0);
		dest.writeByte(this.mShareContact2FriendCome ? (byte) 1 : (byte) 0);
		dest.writeByte(this.mClaim2FriendCome ? (byte) 1 : (byte) 0);
		dest.writeByte(this.isCoinAskSend ? (byte) 1 : (byte) 0);
		dest.writeString(this.orderId);
		// The audio fields and sendMsg come last here and are read last below. extraF, extraG,
		// senderName, the public kind flags and the set-only fields are never written, so they
		// come back at their defaults.
		dest.writeString(this.audioAddr);
		dest.writeByte(this.isMusicMsgSend ? (byte) 1 : (byte) 0);
		dest.writeByte(this.isMusicMsgCome ? (byte) 1 : (byte) 0);
		dest.writeByte(this.sendMsg ? (byte) 1 : (byte) 0);
	}

	/**
	 * Protected, so new parcels are built through CREATOR. readByte() != 0 turns any non-zero byte
	 * into true.
	 */
	protected ChatMessage(Parcel in) {
		// Reads back the tagged value that writeValue wrote and casts it to Long, keeping null.
		this.id = (Long) in.readValue(Long.class.getClassLoader());
		this.message = in.readString();
		this.isComing = in.readByte() != 0;
		this.isSending = in.readByte() != 0;
		this.isVideo = in.readByte() != 0;
		this.realImage = in.readString();
		this.msgType = in.readString();
		this.from = in.readString();
		this.showTimeStr = in.readString();
		this.msg_id = in.readString();
		this.touserid = in.readString();
		this.frouserid = in.readString();
		this.user_name = in.readString();
		this.isSendShareMsg = in.readByte() != 0;
		this.isSendCardMsg = in.readByte() != 0;
		this.isCardMsgComing = in.readByte() != 0;
		this.tagA = in.readString();
		this.tagB = in.readString();
		this.tagC = in.readString();
		this.tagD = in.readString();
		this.tagE = in.readString();
		this.tagH = in.readString();
		this.isFlagI = in.readByte() != 0;
		this.isFlagJ = in.readByte() != 0;
		this.unLineMsgUnreadCountSum = in.readInt();
		this.adUrl = in.readString();
		this.groupNickName = in.readString();
		this.redPkgSender = in.readString();
		this.isCardSmsMsgComing = in.readByte() != 0;
		this.isGetRedPkg = in.readByte() != 0;
		this.isGetRedPkgTipsCome = in.readByte() != 0;
		this.isGetBuildGroupTipsCome = in.readByte() != 0;
		this.isGetBuildGroupTipsSend = in.readByte() != 0;
		this.mTaskId = in.readString();
		this.isCardVideoComing = in.readByte() != 0;
		this.isPicCaptchaComing = in.readByte() != 0;
		this.isReffCodeComing = in.readByte() != 0;
		this.isVoiceRead = in.readByte() != 0;
		this.fileSize = in.readString();
		this.isPicMsgCome = in.readByte() != 0;
		this.isPicMsgSend = in.readByte() != 0;
		this.isVideoMsgCome = in.readByte() != 0;
		this.isVideoMsgSend = in.readByte() != 0;
		this.isVoiceMsgCome = in.readByte() != 0;
		this.isVoiceMsgSend = in.readByte() != 0;
		this.mVideoThumbnail = in.readString();
		this.mVideoAddr = in.readString();
		this.isTransMoneySend = in.readByte() != 0;
		this.isTransMoneyRecv = in.readByte() != 0;
		this.isPicEmotionMsgCome = in.readByte() != 0;
		this.isPicEmotionMsgSend = in.readByte() != 0;
		// Rebuilds imgurls as a new list, so the restored message does not share it with the
		// sender's object.
		this.imgurls = in.createStringArrayList();
		this.msgSendStatus = in.readByte() != 0;
		this.isMsgSending = in.readByte() != 0;
		this.isCheckRegister = in.readByte() != 0;
		this.isCheckLogin = in.readByte() != 0;
		this.share_id = in.readString();
		this.isRevocationMsg = in.readByte() != 0;
		this.isCheckMining = in.readByte() != 0;
		this.isRevocationMsgflag = in.readByte() != 0;
		this.isShareMsgComing = in.readByte() != 0;
		this.urlTitle = in.readString();
		this.urlBlog = in.readString();
		this.groupHeadImg = in.readString();
		this.groupHeadImgSmall = in.readString();
		this.title = in.readString();
		this.headImg = in.readString();
		this.orderTop = in.readString();
		this.friendMark = in.readString();
		this.isRedPkgComing = in.readByte() != 0;
		this.isRedPkgSend = in.readByte() != 0;
		this.image = in.readString();
		this.type = in.readInt();
		this.to = in.readString();
		this.isPicOrVideoSend = in.readByte() != 0;
		this.isPicOrVideoComing = in.readByte() != 0;
		// Any value other than -1 becomes a Date of that many milliseconds since the epoch. For
		// example, 1000 gives one second past it.
		long tmpDate = in.readLong();
		this.date = tmpDate == -1 ? null : new Date(tmpDate);
		this.userId = in.readString();
		this.icon = in.readInt();
		// Uses Bitmap's class loader to recreate the picture written by writeParcelable.
		this.mBitmap = in.readParcelable(Bitmap.class.getClassLoader());
		this.nickname = in.readString();
		this.isReaded = in.readByte() != 0;
		this.dateStr = in.readString();
		this.mShareContact2FriendSend = in.readByte() != 0;
		this.mShareContact2FriendCome = in.readByte() != 0;
		this.mClaim2FriendCome = in.readByte() != 0;
		this.isCoinAskSend = in.readByte() != 0;
		this.orderId = in.readString();
		this.audioAddr = in.readString();
		this.isMusicMsgSend = in.readByte() != 0;
		this.isMusicMsgCome = in.readByte() != 0;
		this.sendMsg = in.readByte() != 0;
	}

	/**
	 * Android finds this creator by the field name CREATOR. createFromParcel runs the protected
	 * constructor, and newArray returns an array of the requested size filled with nulls.
	 */
	public static final Parcelable.Creator<ChatMessage> CREATOR = new Creator<ChatMessage>() {
		@Override
		public ChatMessage createFromParcel(Parcel parcel) {
			return new ChatMessage(parcel);
		}

		@Override
		public ChatMessage[] newArray(int i) {
			return new ChatMessage[i];
		}
	};

	/**
	 * Compares values field by field over the same set that hashCode covers. The audio fields,
	 * sendMsg, extraF, extraG, senderName, the public kind flags and the set-only fields take no
	 * part, so two messages that differ only there count as equal.
	 */
	@Override
	public boolean equals(Object object) {
		if (this == object) {
			return true;
		}
		// The exact class test means an instance of a subclass never equals a plain ChatMessage,
		// in either direction.
		if (object == null || getClass() != object.getClass()) {
			return false;
		}
		ChatMessage obj = (ChatMessage) object;
		// Booleans and ints are tested first, so && stops at a cheap mismatch before any String or
		// list equals runs. Each reference then follows the null-safe pattern in which two nulls
		// count as equal.
		return this.isComing == obj.isComing
				&& this.isSending == obj.isSending
				&& this.isVideo == obj.isVideo
				&& this.isSendShareMsg == obj.isSendShareMsg
				&& this.isSendCardMsg == obj.isSendCardMsg
				&& this.isCardMsgComing == obj.isCardMsgComing
				&& this.isFlagI == obj.isFlagI
				&& this.isFlagJ == obj.isFlagJ
				&& this.unLineMsgUnreadCountSum == obj.unLineMsgUnreadCountSum
				&& this.isCardSmsMsgComing == obj.isCardSmsMsgComing
				&& this.isGetRedPkg == obj.isGetRedPkg
				&& this.isGetRedPkgTipsCome == obj.isGetRedPkgTipsCome
				&& this.isGetBuildGroupTipsCome == obj.isGetBuildGroupTipsCome
				&& this.isGetBuildGroupTipsSend == obj.isGetBuildGroupTipsSend
				&& this.isCardVideoComing == obj.isCardVideoComing
				&& this.isPicCaptchaComing == obj.isPicCaptchaComing
				&& this.isReffCodeComing == obj.isReffCodeComing
				&& this.isVoiceRead == obj.isVoiceRead
				&& this.isPicMsgCome == obj.isPicMsgCome
				&& this.isPicMsgSend == obj.isPicMsgSend
				&& this.isVideoMsgCome == obj.isVideoMsgCome
				&& this.isVideoMsgSend == obj.isVideoMsgSend
				&& this.isVoiceMsgCome == obj.isVoiceMsgCome
				&& this.isVoiceMsgSend == obj.isVoiceMsgSend
				&& this.isTransMoneySend == obj.isTransMoneySend
				&& this.isTransMoneyRecv == obj.isTransMoneyRecv
				&& this.isPicEmotionMsgCome == obj.isPicEmotionMsgCome
				&& this.isPicEmotionMsgSend == obj.isPicEmotionMsgSend
				&& this.msgSendStatus == obj.msgSendStatus
				&& this.isMsgSending == obj.isMsgSending
				&& this.isCheckRegister == obj.isCheckRegister
				&& this.isCheckLogin == obj.isCheckLogin
				&& this.isRevocationMsg == obj.isRevocationMsg
				&& this.isCheckMining == obj.isCheckMining
				&& this.isRevocationMsgflag == obj.isRevocationMsgflag
				&& this.isShareMsgComing == obj.isShareMsgComing
				&& this.isRedPkgComing == obj.isRedPkgComing
				&& this.isRedPkgSend == obj.isRedPkgSend
				&& this.type == obj.type
				&& this.isPicOrVideoSend == obj.isPicOrVideoSend
				&& this.isPicOrVideoComing == obj.isPicOrVideoComing
				&& this.icon == obj.icon
				&& this.isReaded == obj.isReaded
				&& this.mShareContact2FriendSend == obj.mShareContact2FriendSend
				&& this.mShareContact2FriendCome == obj.mShareContact2FriendCome
				&& this.mClaim2FriendCome == obj.mClaim2FriendCome
				&& this.isCoinAskSend == obj.isCoinAskSend
				&& (this.id != null ? this.id.equals(obj.id) : obj.id == null)
				&& (this.message != null ? this.message.equals(obj.message) : obj.message == null)
				&& (this.realImage != null ? this.realImage.equals(obj.realImage) : obj.realImage == null)
				&& (this.msgType != null ? this.msgType.equals(obj.msgType) : obj.msgType == null)
				&& (this.from != null ? this.from.equals(obj.from) : obj.from == null)
				&& (this.showTimeStr != null ? this.showTimeStr.equals(obj.showTimeStr) : obj.showTimeStr == null)
				&& (this.msg_id != null ? this.msg_id.equals(obj.msg_id) : obj.msg_id == null)
				&& (this.touserid != null ? this.touserid.equals(obj.touserid) : obj.touserid == null)
				&& (this.frouserid != null ? this.frouserid.equals(obj.frouserid) : obj.frouserid == null)
				&& (this.user_name != null ? this.user_name.equals(obj.user_name) : obj.user_name == null)
				&& (this.tagA != null ? this.tagA.equals(obj.tagA) : obj.tagA == null)
				&& (this.tagB != null ? this.tagB.equals(obj.tagB) : obj.tagB == null)
				&& (this.tagC != null ? this.tagC.equals(obj.tagC) : obj.tagC == null)
				&& (this.tagD != null ? this.tagD.equals(obj.tagD) : obj.tagD == null)
				&& (this.tagE != null ? this.tagE.equals(obj.tagE) : obj.tagE == null)
				&& (this.tagH != null ? this.tagH.equals(obj.tagH) : obj.tagH == null)
				&& (this.adUrl != null ? this.adUrl.equals(obj.adUrl) : obj.adUrl == null)
				&& (this.groupNickName != null ? this.groupNickName.equals(obj.groupNickName) : obj.groupNickName == null)
				&& (this.redPkgSender != null ? this.redPkgSender.equals(obj.redPkgSender) : obj.redPkgSender == null)
				&& (this.mTaskId != null ? this.mTaskId.equals(obj.mTaskId) : obj.mTaskId == null)
				&& (this.fileSize != null ? this.fileSize.equals(obj.fileSize) : obj.fileSize == null)
				&& (this.mVideoThumbnail != null ? this.mVideoThumbnail.equals(obj.mVideoThumbnail) : obj.mVideoThumbnail == null)
				&& (this.mVideoAddr != null ? this.mVideoAddr.equals(obj.mVideoAddr) : obj.mVideoAddr == null)
				&& (this.imgurls != null ? this.imgurls.equals(obj.imgurls) : obj.imgurls == null)
				&& (this.share_id != null ? this.share_id.equals(obj.share_id) : obj.share_id == null)
				&& (this.urlTitle != null ? this.urlTitle.equals(obj.urlTitle) : obj.urlTitle == null)
				&& (this.urlBlog != null ? this.urlBlog.equals(obj.urlBlog) : obj.urlBlog == null)
				&& (this.groupHeadImg != null ? this.groupHeadImg.equals(obj.groupHeadImg) : obj.groupHeadImg == null)
				&& (this.groupHeadImgSmall != null ? this.groupHeadImgSmall.equals(obj.groupHeadImgSmall) : obj.groupHeadImgSmall == null)
				&& (this.title != null ? this.title.equals(obj.title) : obj.title == null)
				&& (this.headImg != null ? this.headImg.equals(obj.headImg) : obj.headImg == null)
				&& (this.orderTop != null ? this.orderTop.equals(obj.orderTop) : obj.orderTop == null)
				&& (this.friendMark != null ? this.friendMark.equals(obj.friendMark) : obj.friendMark == null)
				&& (this.orderId != null ? this.orderId.equals(obj.orderId) : obj.orderId == null)
				&& (this.image != null ? this.image.equals(obj.image) : obj.image == null)
				&& (this.to != null ? this.to.equals(obj.to) : obj.to == null)
				&& (this.date != null ? this.date.equals(obj.date) : obj.date == null)
				&& (this.userId != null ? this.userId.equals(obj.userId) : obj.userId == null)
				&& (this.mBitmap != null ? this.mBitmap.equals(obj.mBitmap) : obj.mBitmap == null)
				&& (this.nickname != null ? this.nickname.equals(obj.nickname) : obj.nickname == null)
				&& (this.dateStr != null ? this.dateStr.equals(obj.dateStr) : obj.dateStr == null);
	}

	/**
	 * Mixes the same fields as equals, so equal messages hash alike. Each step is 31 times the
	 * running result plus the next field's hash, with 0 for null and 1 or 0 for booleans, and int
	 * overflow wraps. Example: a null id gives 0, message "a" gives 31*0+97=97, and isComing true
	 * gives 31*97+1=3008. Changing any of these fields after a message has gone into a HashSet or
	 * become a HashMap key leaves it in the wrong bucket.
	 */
	@Override
	public int hashCode() {
		int result = this.id != null?this.id.hashCode():0;
		result = 31 * result + (this.message != null?this.message.hashCode():0);
		result = 31 * result + (this.isComing?1:0);
		result = 31 * result + (this.isSending?1:0);
		result = 31 * result + (this.isVideo?1:0);
		result = 31 * result + (this.realImage != null?this.realImage.hashCode():0);
		result = 31 * result + (this.msgType != null?this.msgType.hashCode():0);
		result = 31 * result + (this.from != null?this.from.hashCode():0);
		result = 31 * result + (this.showTimeStr != null?this.showTimeStr.hashCode():0);
		result = 31 * result + (this.msg_id != null?this.msg_id.hashCode():0);
		result = 31 * result + (this.touserid != null?this.touserid.hashCode():0);
		result = 31 * result + (this.frouserid != null?this.frouserid.hashCode():0);
		result = 31 * result + (this.user_name != null?this.user_name.hashCode():0);
		result = 31 * result + (this.isSendShareMsg?1:0);
		result = 31 * result + (this.isSendCardMsg?1:0);
		result = 31 * result + (this.isCardMsgComing?1:0);
		result = 31 * result + (this.tagA != null?this.tagA.hashCode():0);
		result = 31 * result + (this.tagB != null?this.tagB.hashCode():0);
		result = 31 * result + (this.tagC != null?this.tagC.hashCode():0);
		result = 31 * result + (this.tagD != null?this.tagD.hashCode():0);
		result = 31 * result + (this.tagE != null?this.tagE.hashCode():0);
		result = 31 * result + (this.tagH != null?this.tagH.hashCode():0);
		result = 31 * result + (this.isFlagI?1:0);
		result = 31 * result + (this.isFlagJ?1:0);
		result = 31 * result + this.unLineMsgUnreadCountSum;
		result = 31 * result + (this.adUrl != null?this.adUrl.hashCode():0);
		result = 31 * result + (this.groupNickName != null?this.groupNickName.hashCode():0);
		result = 31 * result + (this.redPkgSender != null?this.redPkgSender.hashCode():0);
		result = 31 * result + (this.isCardSmsMsgComing?1:0);
		result = 31 * result + (this.isGetRedPkg?1:0);
		result = 31 * result + (this.isGetRedPkgTipsCome?1:0);
		result = 31 * result + (this.isGetBuildGroupTipsCome?1:0);
		result = 31 * result + (this.isGetBuildGroupTipsSend?1:0);
		result = 31 * result + (this.mTaskId != null?this.mTaskId.hashCode():0);
		result = 31 * result + (this.isCardVideoComing?1:0);
		result = 31 * result + (this.isPicCaptchaComing?1:0);
		result = 31 * result + (this.isReffCodeComing?1:0);
		result = 31 * result + (this.isVoiceRead?1:0);
		result = 31 * result + (this.fileSize != null?this.fileSize.hashCode():0);
		result = 31 * result + (this.isPicMsgCome?1:0);
		result = 31 * result + (this.isPicMsgSend?1:0);
		result = 31 * result + (this.isVideoMsgCome?1:0);
		result = 31 * result + (this.isVideoMsgSend?1:0);
		result = 31 * result + (this.isVoiceMsgCome?1:0);
		result = 31 * result + (this.isVoiceMsgSend?1:0);
		result = 31 * result + (this.mVideoThumbnail != null?this.mVideoThumbnail.hashCode():0);
		result = 31 * result + (this.mVideoAddr != null?this.mVideoAddr.hashCode():0);
		result = 31 * result + (this.isTransMoneySend?1:0);
		result = 31 * result + (this.isTransMoneyRecv?1:0);
		result = 31 * result + (this.isPicEmotionMsgCome?1:0);
		result = 31 * result + (this.isPicEmotionMsgSend?1:0);
		result = 31 * result + (this.imgurls != null?this.imgurls.hashCode():0);
		result = 31 * result + (this.msgSendStatus?1:0);
		result = 31 * result + (this.isMsgSending?1:0);
		result = 31 * result + (this.isCheckRegister?1:0);
		result = 31 * result + (this.isCheckLogin?1:0);
		result = 31 * result + (this.share_id != null?this.share_id.hashCode():0);
		result = 31 * result + (this.isRevocationMsg?1:0);
		result = 31 * result + (this.isCheckMining?1:0);
		result = 31 * result + (this.isRevocationMsgflag?1:0);
		result = 31 * result + (this.isShareMsgComing?1:0);
		result = 31 * result + (this.urlTitle != null?this.urlTitle.hashCode():0);
		result = 31 * result + (this.urlBlog != null?this.urlBlog.hashCode():0);
		result = 31 * result + (this.groupHeadImg != null?this.groupHeadImg.hashCode():0);
		result = 31 * result + (this.groupHeadImgSmall != null?this.groupHeadImgSmall.hashCode():0);
		result = 31 * result + (this.title != null?this.title.hashCode():0);
		result = 31 * result + (this.headImg != null?this.headImg.hashCode():0);
		result = 31 * result + (this.orderTop != null?this.orderTop.hashCode():0);
		result = 31 * result + (this.friendMark != null?this.friendMark.hashCode():0);
		result = 31 * result + (this.isRedPkgComing?1:0);
		result = 31 * result + (this.isRedPkgSend?1:0);
		result = 31 * result + (this.image != null?this.image.hashCode():0);
		result = 31 * result + this.type;
		result = 31 * result + (this.to != null?this.to.hashCode():0);
		result = 31 * result + (this.isPicOrVideoSend?1:0);
		result = 31 * result + (this.isPicOrVideoComing?1:0);
		result = 31 * result + (this.date != null?this.date.hashCode():0);
		result = 31 * result + (this.userId != null?this.userId.hashCode():0);
		result = 31 * result + this.icon;
		result = 31 * result + (this.mBitmap != null?this.mBitmap.hashCode():0);
		result = 31 * result + (this.nickname != null?this.nickname.hashCode():0);
		result = 31 * result + (this.isReaded?1:0);
		result = 31 * result + (this.dateStr != null?this.dateStr.hashCode():0);
		result = 31 * result + (this.mShareContact2FriendSend?1:0);
		result = 31 * result + (this.mShareContact2FriendCome?1:0);
		result = 31 * result + (this.mClaim2FriendCome?1:0);
		result = 31 * result + (this.isCoinAskSend?1:0);
		result = 31 * result + (this.orderId != null?this.orderId.hashCode():0);
		return result;
	}

	/**
	 * Delegates to copy() so both names give the same shallow copy.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}

	/**
	 * Object.clone copies every field value. Strings are immutable, but imgurls, date and mBitmap
	 * end up shared, so changing the list or the Date through one copy changes it in the other.
	 */
	public ChatMessage copy() throws CloneNotSupportedException{
		return (ChatMessage) super.clone();
	}

	// ---------------------------------------------------------------------------------------
	// The screens reach the fields above under further names too. Each accessor below reads or
	// writes the field named in its group, so a value set under one name is read under another.

	/** Audio messages: the audio's url, and whether one was sent or received. */
	public String audioAddr;
	/**
	 * These two flags are parceled near the end and counted by isAudioType, but they take no part
	 * in equals or hashCode.
	 */
	public boolean isMusicMsgSend;
	public boolean isMusicMsgCome;
	/** An outgoing plain message (set through setTextMsg, setTextMessage and setFromSelf). */
	private boolean sendMsg;
	/** Sent by this user, whatever its kind (set through setSelf, setSelfSend and their kin). */
	private boolean selfSend;
	/**
	 * Set-only: none of these has a getter in this class, and none is parceled, compared, hashed
	 * or printed.
	 */
	private boolean forwarded;
	private String sourceType;
	private String senderExtra;
	private String token;

	/**
	 * Kinds of message that only some screens test for and that nothing in the app sets; they stay
	 * false.
	 */
	public boolean isRedPacket, isTransfer, isEmotion, isLink, isDeleted, isNotice, hidden, invisible,
			internal, operation, prompt, silent, hintTip, timeTip, fileSend, locationSend, cardSend,
			isExtraMsgSend, isSpecialMsgSend;
	/**
	 * Separate from setSenderName, which writes user_name and not this field.
	 */
	public String senderName;

	// image
	public String getAttachment() { return image; }
	/**
	 * setAttachment and setImageUrl both overwrite image, so the last call wins.
	 */
	public void setAttachment(String attachment) { this.image = attachment; }
	public void setImageUrl(String imageUrl) { this.image = imageUrl; }
	// realImage
	public void setFileUrl(String fileUrl) { this.realImage = fileUrl; }
	/**
	 * Both file setters overwrite realImage.
	 */
	public void setFilePath(String filePath) { this.realImage = filePath; }
	// type: 1 a single chat, 2 a group chat
	public int getChatType() { return type; }
	public void setChatType(int chatType) { this.type = chatType; }
	/**
	 * true writes 2 and false writes 1.
	 */
	public void setGroupChat(boolean groupChat) { this.type = groupChat ? 2 : 1; }
	// message
	public String getContent() { return message; }
	/**
	 * Four names reach the message text.
	 */
	public void setContent(String content) { this.message = content; }
	public String getTextContent() { return message; }
	public void setTextContent(String textContent) { this.message = textContent; }
	// frouserid
	public String getFroUserId() { return frouserid; }
	public void setFroUserId(String froUserId) { this.frouserid = froUserId; }
	/**
	 * Six sender-id setters all land in frouserid.
	 */
	public void setFromUserId(String fromUserId) { this.frouserid = fromUserId; }
	public void setFromId(String fromId) { this.frouserid = fromId; }
	public void setFromIdentifier(String fromIdentifier) { this.frouserid = fromIdentifier; }
	public void setSenderId(String senderId) { this.frouserid = senderId; }
	public void setSenderUserId(String senderUserId) { this.frouserid = senderUserId; }
	// touserid
	public String getReceiverId() { return touserid; }
	public void setReceiverId(String receiverId) { this.touserid = receiverId; }
	/**
	 * getGroupId returns the same value as getReceiverId.
	 */
	public String getGroupId() { return touserid; }
	public void setGroupId(String groupId) { this.touserid = groupId; }
	public void setToUserId(String toUserId) { this.touserid = toUserId; }
	public void setToId(String toId) { this.touserid = toId; }
	// title
	public String getGroupName() { return title; }
	/**
	 * The group, chat and receiver names all share title.
	 */
	public void setGroupName(String groupName) { this.title = groupName; }
	public void setChatName(String chatName) { this.title = chatName; }
	public void setReceiverName(String receiverName) { this.title = receiverName; }
	// msg_id
	public String getMessageId() { return msg_id; }
	public void setMessageId(String messageId) { this.msg_id = messageId; }
	/**
	 * Returns msg_id, the same value as getMessageId.
	 */
	public String getWaitMsgId() { return msg_id; }
	// date and dateStr
	public Date getMsgTime() { return date; }
	/**
	 * Writes dateStr only, while getMsgTime returns date, so a value set here is not seen by
	 * getMsgTime.
	 */
	public void setMsgTime(String msgTime) { this.dateStr = msgTime; }
	public Date getSendDate() { return date; }
	/**
	 * Goes through setDate, so dateStr is reformatted as well.
	 */
	public void setSendDate(Date sendDate) { setDate(sendDate); }
	// nickname
	public String getNickName() { return nickname; }
	/**
	 * Same field as getNickname and setNickname.
	 */
	public void setNickName(String nickName) { this.nickname = nickName; }
	// user_name: the sender's user name
	public String getUserName() { return user_name; }
	public void setUserName(String userName) { this.user_name = userName; }
	/**
	 * Writes user_name, so getUserName returns it, and the public senderName field stays
	 * untouched.
	 */
	public void setSenderName(String senderName) { this.user_name = senderName; }
	// groupNickName
	public void setGroupSenderName(String groupSenderName) { this.groupNickName = groupSenderName; }
	// headImg, icon, groupHeadImg, imgurls
	public void setAvatar(String avatar) { this.headImg = avatar; }
	/**
	 * Three more avatar setters write headImg.
	 */
	public void setHeadImage(String headImage) { this.headImg = headImage; }
	public void setSenderHead(String senderHead) { this.headImg = senderHead; }
	public void setSenderAvatar(String senderAvatar) { this.headImg = senderAvatar; }
	/**
	 * This int overload writes icon, while the String overload of the same name writes headImg.
	 * The argument's static type picks which field changes.
	 */
	public void setSenderHead(int senderHead) { this.icon = senderHead; }
	public void setGroupHead(String groupHead) { this.groupHeadImg = groupHead; }
	/**
	 * Stores the caller's list object itself into imgurls.
	 */
	public void setGroupHeads(List<String> groupHeads) { this.imgurls = groupHeads; }
	// msgType
	public void setMessageType(String messageType) { this.msgType = messageType; }
	/**
	 * Both type setters write msgType.
	 */
	public void setContentType(String contentType) { this.msgType = contentType; }
	// urlBlog and urlTitle
	public void setUrl(String url) { this.urlBlog = url; }
	/**
	 * Both URL setters write urlBlog.
	 */
	public void setShareUrl(String shareUrl) { this.urlBlog = shareUrl; }
	public void setShareTitle(String shareTitle) { this.urlTitle = shareTitle; }
	// from and to: the phone numbers of sender and receiver
	public void setSenderPhone(String senderPhone) { this.from = senderPhone; }
	/**
	 * Writes to, the same field as setTo.
	 */
	public void setGroupPhone(String groupPhone) { this.to = groupPhone; }
	// userId: the account the message belongs to
	public void setOwnerId(String ownerId) { this.userId = ownerId; }
	/**
	 * These owner setters all write userId.
	 */
	public void setOwnerUserId(String ownerUserId) { this.userId = ownerUserId; }
	public void setOwner(String owner) { this.userId = owner; }
	public void setLoginUserId(String loginUserId) { this.userId = loginUserId; }
	public void setLoginUser(String loginUser) { this.userId = loginUser; }
	public void setUserIdentifier(String userIdentifier) { this.userId = userIdentifier; }
	// orderTop: the message's time stamp
	public void setTime(String time) { this.orderTop = time; }
	/**
	 * Stored as text in orderTop with no parsing.
	 */
	public void setTimestamp(String timestamp) { this.orderTop = timestamp; }
	public void setTimeStamp(String timeStamp) { this.orderTop = timeStamp; }
	public void setTimeMillis(String timeMillis) { this.orderTop = timeMillis; }
	// showTimeStr: the time as the list shows it
	public void setTimeText(String timeText) { this.showTimeStr = timeText; }
	/**
	 * These write showTimeStr.
	 */
	public void setTimeLabel(String timeLabel) { this.showTimeStr = timeLabel; }
	public void setSendTime(String sendTime) { this.showTimeStr = sendTime; }
	// isReaded: "1" read; state 3 a received message that was read
	public void setReadFlag(String readFlag) { this.isReaded = "1".equals(readFlag); }
	/**
	 * State 3 alone sets isReaded, and any other value, 0 included, clears it. setReadFlag above
	 * treats only the exact text "1" as read, so null, "" or "0" clear it.
	 */
	public void setMsgState(int msgState) { this.isReaded = msgState == 3; }
	// msgSendStatus
	public void setSendSuccess(boolean sendSuccess) { this.msgSendStatus = sendSuccess; }
	/**
	 * These write msgSendStatus.
	 */
	public void setSuccess(boolean success) { this.msgSendStatus = success; }
	public void setSent(boolean sent) { this.msgSendStatus = sent; }
	// sendMsg
	public boolean isSendMsg() { return sendMsg; }
	/**
	 * setFromSelf, setTextMsg and setTextMessage all write sendMsg, and isSendMsg is its only
	 * reader. selfSend is a separate field.
	 */
	public void setFromSelf(boolean fromSelf) { this.sendMsg = fromSelf; }
	public void setTextMsg(boolean textMsg) { this.sendMsg = textMsg; }
	public void setTextMessage(boolean textMessage) { this.sendMsg = textMessage; }
	// the kind flags
	public void setImageMsg(boolean imageMsg) { this.isPicMsgSend = imageMsg; }
	/**
	 * These setters write only the send-side flag and never the matching come flag.
	 */
	public void setVoiceMsg(boolean voiceMsg) { this.isVoiceMsgSend = voiceMsg; }
	public void setVideoMsg(boolean videoMsg) { this.isVideoMsgSend = videoMsg; }
	public void setShareMsg(boolean shareMsg) { this.isSendShareMsg = shareMsg; }
	public void setShareMessage(boolean shareMessage) { this.isSendShareMsg = shareMessage; }
	/**
	 * Five share and link setters all write isSendShareMsg.
	 */
	public void setShared(boolean shared) { this.isSendShareMsg = shared; }
	public void setLinkMsg(boolean linkMsg) { this.isSendShareMsg = linkMsg; }
	public void setLinkMessage(boolean linkMessage) { this.isSendShareMsg = linkMessage; }
	public void setWithdrawNotice(boolean withdrawNotice) { this.isRevocationMsg = withdrawNotice; }
	/**
	 * setWithdrawNotice and setRevoked write isRevocationMsg, which isRecalled reads.
	 */
	public void setRevoked(boolean revoked) { this.isRevocationMsg = revoked; }
	public boolean isRecalled() { return isRevocationMsg; }
	public boolean isGetRedPkgTipsCome() { return isGetRedPkgTipsCome; }
	/**
	 * True when the picture was sent or received.
	 */
	public boolean isImage() { return isPicMsgSend || isPicMsgCome; }
	public boolean isPictureType() { return isPicMsgSend || isPicMsgCome; }
	public boolean isVoice() { return isVoiceMsgSend || isVoiceMsgCome; }
	/**
	 * Also counts the music flags, which isVoice does not, so a music message passes this check
	 * but fails isVoice.
	 */
	public boolean isAudioType() { return isVoiceMsgSend || isVoiceMsgCome || isMusicMsgSend || isMusicMsgCome; }
	public boolean isVideoType() { return isVideoMsgSend || isVideoMsgCome; }
	/**
	 * isCard and isCardType give the same answer.
	 */
	public boolean isCard() { return isSendCardMsg || isCardMsgComing; }
	public boolean isCardType() { return isSendCardMsg || isCardMsgComing; }
	public boolean isShare() { return isSendShareMsg || isShareMsgComing; }
	public boolean isLinkType() { return isSendShareMsg || isShareMsgComing; }
	/**
	 * This method ORs the two red-packet flags. It does not read the public field of the same
	 * name, which stays false.
	 */
	public boolean isRedPacket() { return isRedPkgSend || isRedPkgComing; }
	public boolean isRedPacketType() { return isRedPkgSend || isRedPkgComing; }
	public boolean isClaimSend() { return isCoinAskSend; }
	public boolean isSendClaimMsg() { return isCoinAskSend; }
	/**
	 * True for any of the three tip flags: a red packet received, or a group built, whether come
	 * or sent.
	 */
	public boolean isTipMsg() { return isGetRedPkgTipsCome || isGetBuildGroupTipsCome || isGetBuildGroupTipsSend; }
	public boolean isTipMessage() { return isTipMsg(); }
	public boolean isSystemTip() { return isTipMsg(); }
	/**
	 * All three of these report isCardSmsMsgComing.
	 */
	public boolean isNoticeMsg() { return isCardSmsMsgComing; }
	public boolean isNoticeMessage() { return isCardSmsMsgComing; }
	public boolean isSystemMsg() { return isCardSmsMsgComing; }
	/** Kinds of message this app never makes. */
	public boolean isTimeTip() { return false; }
	/**
	 * These return a constant false, so no message passes them.
	 */
	public boolean isFile() { return false; }
	public boolean isFileType() { return false; }
	public boolean isLocation() { return false; }
	public boolean isEventMessage() { return false; }
	public boolean isStatusMessage() { return false; }
	public boolean isCommandMessage() { return false; }
	public boolean isControlMessage() { return false; }
	public boolean isFlowMessage() { return false; }
	public boolean isFlowStart() { return false; }
	public boolean isFlowEnd() { return false; }
	// kept with the message, read by nothing yet
	public void setSelf(boolean self) { this.selfSend = self; }
	/**
	 * Each of these four setters writes selfSend, which no method reads.
	 */
	public void setSelfSend(boolean selfSend) { this.selfSend = selfSend; }
	public void setFromMe(boolean fromMe) { this.selfSend = fromMe; }
	public void setOutgoing(boolean outgoing) { this.selfSend = outgoing; }
	public void setForwarded(boolean forwarded) { this.forwarded = forwarded; }
	public void setSourceType(String sourceType) { this.sourceType = sourceType; }
	public void setSenderExtra(String senderExtra) { this.senderExtra = senderExtra; }
	public void setToken(String token) { this.token = token; }

	/** Lets go of the message's picture. */
	public void reset() {
		// Drops only this message's reference. A clone made earlier still holds the same Bitmap,
		// and every other field is left as it was.
		mBitmap = null;
	}
}
