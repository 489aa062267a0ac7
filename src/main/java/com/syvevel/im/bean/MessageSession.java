package com.syvevel.im.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A chat session whose newest update time came with a batch of offline messages. It travels with
 * the batch between the push service and the screens as a Parcelable.
 */
public class MessageSession implements Parcelable {
	private String userId;
	private String updateTime;

	public MessageSession(String userId, String updateTime) {
		this.userId = userId;
		this.updateTime = updateTime;
	}

	protected MessageSession(Parcel in) {
		userId = in.readString();
		updateTime = in.readString();
	}

	public String getUserId() {
		return userId;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(userId);
		dest.writeString(updateTime);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<MessageSession> CREATOR = new Creator<MessageSession>() {
		@Override
		public MessageSession createFromParcel(Parcel in) {
			return new MessageSession(in);
		}

		@Override
		public MessageSession[] newArray(int size) {
			return new MessageSession[size];
		}
	};
}
