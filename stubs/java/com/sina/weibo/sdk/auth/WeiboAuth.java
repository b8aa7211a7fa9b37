// Stand-in for the Weibo SDK's sign-in: authorize answers, on the main thread, with a token made
// on the spot that is valid for a day.
package com.sina.weibo.sdk.auth;

import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class WeiboAuth {
	public interface WeiboAuthListener {
		void onComplete(Oauth2AccessToken token);
	}

	/**
	 * Always succeeds here and asks nothing, unlike the SDK sign-in.
	 */
	public void authorize(final WeiboAuthListener listener) {
		final Oauth2AccessToken token = new Oauth2AccessToken(UUID.randomUUID().toString(),
				System.currentTimeMillis() + 24 * 3600 * 1000L);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(token);
			}
		});
	}
}
