// Stand-in for the Xiaomi push SDK: a pushed message, read from the receiver's intent.
package com.xiaomi.mipush.sdk;

import android.content.Intent;

public class MiPushMessage {
	private final String mTitle, mDescription, mContent;

	MiPushMessage(Intent intent) {
		mTitle = intent.getStringExtra("title");
		mDescription = intent.getStringExtra("description");
		mContent = intent.getStringExtra("content");
	}

	public String getContent() {
		return mContent;
	}

	@Override
	public String toString() {
		return "MiPushMessage{title=" + mTitle + ", description=" + mDescription + ", content=" + mContent + "}";
	}
}
