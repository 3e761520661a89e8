/*
 * Stand-in for the Meizu push SDK's MessageV3: a pushed message, sent as the Parcelable extra
 * "pushMessage" of the service's intent.
 */
package com.meizu.cloud.pushsdk.handler;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Only title and content are parcelled; Meizu's MessageV3 also carries fields such as task id and
 * click type.
 */
public class MessageV3 implements Parcelable {
	private final String title;
	private final String content;

	public MessageV3(String title, String content) {
		this.title = title;
		this.content = content;
	}

	protected MessageV3(Parcel in) {
		title = in.readString();
		content = in.readString();
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(content);
	}

	public static final Creator<MessageV3> CREATOR = new Creator<MessageV3>() {
		@Override
		public MessageV3 createFromParcel(Parcel in) {
			return new MessageV3(in);
		}

		@Override
		public MessageV3[] newArray(int size) {
			return new MessageV3[size];
		}
	};

	@Override
	public String toString() {
		return "MessageV3{title=" + title + ", content=" + content + "}";
	}
}
