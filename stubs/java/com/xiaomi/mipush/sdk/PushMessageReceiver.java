// Stand-in for the Xiaomi push SDK: a broadcast receiver that turns the intent into a push message
// and calls the matching callback. Extra "kind": "pass_through", "clicked" or "arrived" make a
// MiPushMessage from "title", "description", "content"; "command" or "register" make a
// MiPushCommandMessage from "command", "resultCode" (long), "reason".
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String kind = String.valueOf(intent.getStringExtra("kind"));
		switch (kind) {
		case "pass_through":
			onReceivePassThroughMessage(context, new MiPushMessage(intent));
			break;
		case "clicked":
			onNotificationMessageClicked(context, new MiPushMessage(intent));
			break;
		case "arrived":
			onNotificationMessageArrived(context, new MiPushMessage(intent));
			break;
		case "command":
			onCommandResult(context, new MiPushCommandMessage(intent));
			break;
		case "register":
			onReceiveRegisterResult(context, new MiPushCommandMessage(intent));
			break;
		}
	}

	public abstract void onReceivePassThroughMessage(Context context, MiPushMessage message);

	public abstract void onNotificationMessageClicked(Context context, MiPushMessage message);

	public abstract void onNotificationMessageArrived(Context context, MiPushMessage message);

	public abstract void onCommandResult(Context context, MiPushCommandMessage message);

	public abstract void onReceiveRegisterResult(Context context, MiPushCommandMessage message);
}
