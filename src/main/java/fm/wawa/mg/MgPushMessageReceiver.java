/*
 * Receives Mi Push callbacks, logs each one, and turns a clicked notification into a MainActivity
 * launch. The click callback parses the notification content with Gson. It posts the result as the
 * message obj to the handler that the application object holds. That handler, an MgHandler, builds
 * the Intent on its own thread.
 */
package fm.wawa.mg;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.Gson;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import fm.wawa.mg.activity.MainActivity;
import fm.wawa.mg.beam.PushMsg;
import fm.wawa.mg.utils.LogUtis;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MgPushMessageReceiver extends PushMessageReceiver {

	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
		Log.i("push",message.toString());
	}

	@Override
	public void onNotificationMessageClicked(Context context,
			MiPushMessage message) {
		Log.i("push",message.toString());
		
		// The content is a PushMsg in JSON; MgHandler hands it to MainActivity, which routes it.
		PushMsg push = new Gson().fromJson(message.getContent(), PushMsg.class);
		// MgHandler ignores the what value 0 and reads only obj, which it casts to Parcelable, so
		// PushMsg must implement Parcelable or the cast throws.
		MgApplication.getInstance().getHandler().obtainMessage(0, push).sendToTarget();
	}

	@Override
	public void onNotificationMessageArrived(Context context,
			MiPushMessage message) {
		Log.i("push",message.toString());
		
	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		Log.i("push",message.toString());
	}

	@Override
	public void onReceiveRegisterResult(Context context,
			MiPushCommandMessage message) {
		LogUtis.log(message + "");
	}

	@SuppressLint("SimpleDateFormat")
	public static String getSimpleDate() {
		// hh is the 12-hour field and there is no AM/PM marker, so a morning time and an evening
		// time print the same.
		return new SimpleDateFormat("MM-dd hh:mm:ss").format(new Date());
	}
	
	/**
	 * Starts MainActivity with the message's PushMsg, if any, as its "push" extra.
	 */
	public static class MgHandler extends Handler{
		private Context context;
		public MgHandler(Context ctx){
			context = ctx;
		}
		@Override
		public void handleMessage(Message msg) {
            Intent intent = new Intent(context, MainActivity.class);
            // The context is not necessarily an Activity, and starting an activity from a
            // non-Activity context needs a new-task flag.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("push", (Parcelable) msg.obj);
			context.startActivity(intent);
        }
	}
}
