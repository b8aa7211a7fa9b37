// Stand-in for the QQ open SDK. shareToQQ checks the bundle (a title and a target URL, or a local
// image path) and answers the listener on the main thread: onComplete with {"ret":0}, or onError.
// Then, as QQ closes, the caller gets the activity result of request 10103; the answer is already
// given, so that result carries nothing more and handleResultData / onActivityResult say so (false).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.connect.share.QQShare;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.Collections;

public class Tencent {
	private final String mAppId;

	private Tencent(String appId) {
		mAppId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	/**
	 * Never opens QQ here; the answer is decided from the bundle alone.
	 */
	public void shareToQQ(final Activity activity, Bundle params, final IUiListener listener) {
		final boolean ok = !TextUtils.isEmpty(params.getString(QQShare.SHARE_TO_QQ_TITLE))
				&& !TextUtils.isEmpty(params.getString(QQShare.SHARE_TO_QQ_TARGET_URL))
				|| !TextUtils.isEmpty(params.getString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL));
		Log.i("Tencent", mAppId + " shareToQQ " + params + " ok=" + ok);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (ok)
					listener.onComplete(new JSONObject(Collections.singletonMap("ret", 0)));
				else
					listener.onError(new UiError(-1, "title and targetUrl, or imageLocalUrl, missing"));
				returnTo(activity);
			}
		});
	}

	private static void returnTo(Activity activity) {
		try {
			Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
			result.setAccessible(true);
			result.invoke(activity, 10103, Activity.RESULT_OK, new Intent());
		} catch (Exception e) {
			Log.w("Tencent", e);
		}
	}

	public static boolean handleResultData(Intent data, IUiListener listener) {
		return false;
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return handleResultData(data, null);
	}
}
