// Stand-in for the Xiaomi push SDK: the result of a push command (such as "register"), read from
// the receiver's intent.
package com.xiaomi.mipush.sdk;

import android.content.Intent;

public class MiPushCommandMessage {
	private final String mCommand, mReason;
	private final long mResultCode;

	MiPushCommandMessage(Intent intent) {
		String command = intent.getStringExtra("command");
		mCommand = command != null ? command : intent.getStringExtra("kind");
		mResultCode = intent.getLongExtra("resultCode", 0);
		mReason = intent.getStringExtra("reason");
	}

	@Override
	public String toString() {
		return "MiPushCommandMessage{command=" + mCommand + ", resultCode=" + mResultCode + ", reason=" + mReason + "}";
	}
}
