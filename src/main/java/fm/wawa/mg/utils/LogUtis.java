/*
 * Logs under one tag and shows short toasts from any thread.
 */
package fm.wawa.mg.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

public class LogUtis {

	private static final String TAG = "mg";

	public static void log(String msg) {
		// String.valueOf turns a null message into "null".
		Log.i(TAG, String.valueOf(msg));
	}

	public static void showTast(Context context, String msg) {
		show(context, msg);
	}

	public static void showTast(Context context, int resId) {
		// The string is resolved on the calling thread before the toast is scheduled.
		show(context, context.getString(resId));
	}

	/** Shows the toast on the main thread: web page bridges call in from their own thread. */
	private static void show(final Context context, final String msg) {
		Runnable toast = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			// On the main thread the toast shows at once instead of waiting in the queue.
			toast.run();
		} else {
			new Handler(Looper.getMainLooper()).post(toast);
		}
	}
}
