// Stand-in for the Weibo SDK's status posting: upload / uploadUrlText answer on the main thread,
// onComplete with the posted status ({"text": ...}) when the token is valid, else onWeiboException.
package com.sina.weibo.sdk.openapi;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONObject;

import java.util.Collections;

public class StatusesAPI {
	private final Oauth2AccessToken mToken;

	public StatusesAPI(Oauth2AccessToken token) {
		mToken = token;
	}

	/**
	 * Sends nothing here and ignores the picture and location; the SDK posts them to Weibo.
	 */
	public void upload(String status, Bitmap bitmap, String lat, String lon, RequestListener listener) {
		post(status, listener);
	}

	public void uploadUrlText(String status, String imageUrl, String picId, String lat, String lon,
			RequestListener listener) {
		post(status, listener);
	}

	private void post(final String status, final RequestListener listener) {
		final boolean valid = mToken != null && mToken.isSessionValid();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (valid)
					listener.onComplete(new JSONObject(Collections.singletonMap("text", status)).toString());
				else
					listener.onWeiboException(new WeiboException("access token is not valid"));
			}
		});
	}
}
