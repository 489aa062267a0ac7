package com.syvevel.im.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.mcxtzhang.indexlib.IndexBar.item.IndexEntity;

import java.util.ArrayList;

/**
 * One person in a list: a friend, a group member, a friend request or a recent chat session.
 * Screens reach the same value under several accessor names (getNick/getNickName/getNickname,
 * getRemark/getMarkName, ...); each group of names reads and writes one field. Travels in Bundles
 * and Intents as a Parcelable.
 */
public class GroupMember extends IndexEntity implements Parcelable {
	private String userId;        // the friend, member or chat peer (a group id for a group session)
	private String senderId;      // sender of a session's last message
	private String userName;
	private String friendUserName;
	private String nickName;
	private String groupNickName;
	private String remark;
	private String groupName;
	private String displayName;
	private String sortLetter;
	private String image;
	private String smallImage;
	private ArrayList<String> headImgList;
	private int type;             // 0: a friend, 1: a card (the card helper's contact; IS_CARD in the friend table)
	private String status;
	private String askReason;
	private String askType;
	private String chatType;      // "1": single chat, "2": group chat, "3": card message
	private String unreadCount;
	private String time;
	private String content;
	private String msgType;       // a recent chat session's last message type (msg_type)
	private boolean checked;
	public boolean isPinned;
	public boolean isTop;
	public boolean pinned;

	public GroupMember() {
	}

	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getUser_id() { return userId; }
	public String getId() { return userId; }
	public void setId(String id) { this.userId = id; }
	public String getFriendId() { return userId; }
	public String getFriendIdHttp() { return userId; }
	public String getFriend_id_http() { return userId; }
	public String getMemberId() { return userId; }
	public String getUserIdentifier() { return userId; }
	public String getPeerId() { return userId; }
	public String getTargetId() { return userId; }
	public void setTargetId(String targetId) { this.userId = targetId; }
	public String getChatId() { return userId; }
	public String getGroupId() { return userId; }
	public String getRecvId() { return userId; }
	public String getReceiverId() { return userId; }
	public String getTo() { return userId; }
	public String getTouser_id() { return userId; }

	public String getSenderId() { return senderId; }
	public void setSenderId(String senderId) { this.senderId = senderId; }
	public String getSendId() { return senderId; }
	public String getFrom() { return senderId; }
	public String getFrouser_id() { return senderId; }

	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public String getName() { return userName; }
	public void setName(String name) { this.userName = name; }
	public String getUser_name() { return userName; }
	public String getUsername() { return userName; }
	public String getAccount() { return userName; }
	public String getAccountName() { return userName; }
	public String getPhone() { return userName; }

	public String getFriendUserName() { return friendUserName; }
	public void setFriendUserName(String friendUserName) { this.friendUserName = friendUserName; }
	public String getFriend_user_name() { return friendUserName; }

	public String getNickName() { return nickName; }
	public void setNickName(String nickName) { this.nickName = nickName; }
	public void setNick(String nick) { this.nickName = nick; }
	public String getNick() { return nickName; }
	public String getNick_name() { return nickName; }
	public String getNickname() { return nickName; }
	public String getFriendNick() { return nickName; }

	public String getGroupNickName() { return groupNickName; }
	public void setGroupNickName(String groupNickName) { this.groupNickName = groupNickName; }
	public String getGroupNick() { return groupNickName; }
	public String getGroupNickname() { return groupNickName; }

	public String getRemark() { return remark; }
	public void setRemark(String remark) { this.remark = remark; }
	public void setMarkName(String markName) { this.remark = markName; }
	public void setFriendRemark(String friendRemark) { this.remark = friendRemark; }
	public String getRemarkName() { return remark; }
	public String getMarkName() { return remark; }
	public String getNoteName() { return remark; }
	public String getFriendMark() { return remark; }
	public String getFriendRemark() { return remark; }

	public String getGroupName() { return groupName; }
	public void setGroupName(String groupName) { this.groupName = groupName; }

	/** The index bar sorts and tags contacts by the name they show. */
	@Override
	public String getSourceText() { return displayName != null ? displayName : " "; }
	public String getDisplayName() { return displayName; }
	public void setDisplayName(String displayName) { this.displayName = displayName; }
	public void setShowName(String showName) { this.displayName = showName; }
	public void setSortKey(String sortKey) { this.displayName = sortKey; }
	public void setSortName(String sortName) { this.displayName = sortName; }
	public String getShowName() { return displayName; }
	public String getSortName() { return displayName; }
	public String getNameToSort() { return displayName; }
	public String getSortSource() { return displayName; }

	public String getSortLetter() { return sortLetter; }
	public void setSortLetter(String sortLetter) { this.sortLetter = sortLetter; }
	public void setSortLetters(String sortLetters) { this.sortLetter = sortLetters; }
	public void setIndex(String index) { this.sortLetter = index; }
	public void setIndexLabel(String indexLabel) { this.sortLetter = indexLabel; }
	public void setIndexTag(String indexTag) { this.sortLetter = indexTag; }
	public void setInitial(String initial) { this.sortLetter = initial; }
	public void setSortIndex(String sortIndex) { this.sortLetter = sortIndex; }
	public void setPinLabel(String pinLabel) { this.sortLetter = pinLabel; }
	public void setTopTag(String topTag) { this.sortLetter = topTag; }
	public String getSortLetters() { return sortLetter; }
	public String getIndex() { return sortLetter; }
	public String getIndexTag() { return sortLetter; }
	public String getInitial() { return sortLetter; }
	public String getSortIndex() { return sortLetter; }

	public String getImage() { return image; }
	public void setImage(String image) { this.image = image; }
	public void setHeadImage(String headImage) { this.image = headImage; }
	public void setHeadImg(String headImg) { this.image = headImg; }
	public void setAvatar(String avatar) { this.image = avatar; }
	public String getHeadImage() { return image; }
	public String getHeadImageUrl() { return image; }
	public String getHeadImg() { return image; }
	public String getHeadUrl() { return image; }
	public String getAvatarUrl() { return image; }

	public String getSmallImage() { return smallImage; }
	public void setSmallImage(String smallImage) { this.smallImage = smallImage; }
	public String getImageSmall() { return smallImage; }
	public String getHeadImgSmall() { return smallImage; }

	public ArrayList<String> getHeadImgList() { return headImgList; }
	public void setHeadImgList(ArrayList<String> headImgList) { this.headImgList = headImgList; }
	public ArrayList<String> getMemberHeadUrls() { return headImgList; }
	public ArrayList<String> getMembers() { return headImgList; }
	public ArrayList<String> getMemberList() { return headImgList; }

	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public int getUserType() { return type; }
	public int getMemberType() { return type; }
	public int getFlag() { return type; }
	public int getState() { return type; }

	public int getIsCard() { return type; }
	public void setIsCard(int isCard) { this.type = isCard; }
	public int getCardFlag() { return type; }

	public String getStatus() { return status; }
	public void setStatus(String status) { this.status = status; }
	public String getFriendStatus() { return status; }

	public String getAskReason() { return askReason; }
	public void setAskReason(String askReason) { this.askReason = askReason; }
	public String getRequestContent() { return askReason; }
	public String getAskType() { return askType; }
	public void setAskType(String askType) { this.askType = askType; }
	public String getRequestType() { return askType; }

	public String getChatType() { return chatType; }
	public void setChatType(String chatType) { this.chatType = chatType; }
	public String getGuestType() { return chatType; }

	public String getUnreadCount() { return unreadCount; }
	public void setUnreadCount(String unreadCount) { this.unreadCount = unreadCount; }
	public String getUnreadNum() { return unreadCount; }

	public String getTime() { return time; }
	public void setTime(String time) { this.time = time; }

	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }

	public String getMsgType() { return msgType; }
	public void setMsgType(String msgType) { this.msgType = msgType; }

	public boolean isChecked() { return checked; }
	public void setChecked(boolean checked) { this.checked = checked; }
	public boolean isSelected() { return checked; }
	public void setSelected(boolean selected) { this.checked = selected; }

	protected GroupMember(Parcel in) {
		userId = in.readString();
		senderId = in.readString();
		userName = in.readString();
		friendUserName = in.readString();
		nickName = in.readString();
		groupNickName = in.readString();
		remark = in.readString();
		groupName = in.readString();
		displayName = in.readString();
		sortLetter = in.readString();
		image = in.readString();
		smallImage = in.readString();
		headImgList = in.createStringArrayList();
		type = in.readInt();
		status = in.readString();
		askReason = in.readString();
		askType = in.readString();
		chatType = in.readString();
		unreadCount = in.readString();
		time = in.readString();
		content = in.readString();
		msgType = in.readString();
		checked = in.readByte() != 0;
		isPinned = in.readByte() != 0;
		isTop = in.readByte() != 0;
		pinned = in.readByte() != 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(userId);
		dest.writeString(senderId);
		dest.writeString(userName);
		dest.writeString(friendUserName);
		dest.writeString(nickName);
		dest.writeString(groupNickName);
		dest.writeString(remark);
		dest.writeString(groupName);
		dest.writeString(displayName);
		dest.writeString(sortLetter);
		dest.writeString(image);
		dest.writeString(smallImage);
		dest.writeStringList(headImgList);
		dest.writeInt(type);
		dest.writeString(status);
		dest.writeString(askReason);
		dest.writeString(askType);
		dest.writeString(chatType);
		dest.writeString(unreadCount);
		dest.writeString(time);
		dest.writeString(content);
		dest.writeString(msgType);
		dest.writeByte((byte) (checked ? 1 : 0));
		dest.writeByte((byte) (isPinned ? 1 : 0));
		dest.writeByte((byte) (isTop ? 1 : 0));
		dest.writeByte((byte) (pinned ? 1 : 0));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<GroupMember> CREATOR = new Creator<GroupMember>() {
		@Override
		public GroupMember createFromParcel(Parcel in) {
			return new GroupMember(in);
		}

		@Override
		public GroupMember[] newArray(int size) {
			return new GroupMember[size];
		}
	};
}
