/*
 * Writes the token string and its expiry as two keys, and reading rebuilds an Oauth2AccessToken
 * from them.
 */
package fm.wawa.mg.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Weibo access token in SharedPreferences between the auth step and the share screen.
 */
public class AccessTokenKeeper {
	/**
	 * The private preference file shared by the write and read methods.
	 */
	private static final String PREFERENCES_NAME = "weibo_access_token";
	private static final String KEY_TOKEN = "token";
	private static final String KEY_EXPIRES = "expires_time";

	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		// commit() writes synchronously, so a read right after sees the new token.
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
				.putString(KEY_TOKEN, token.getToken())
				.putLong(KEY_EXPIRES, token.getExpiresTime()).commit();
	}

	/** Gives null when no token was kept. */
	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		String token = pref.getString(KEY_TOKEN, null);
		// Without a stored expiry time, the token is rebuilt with 0.
		return token == null ? null : new Oauth2AccessToken(token, pref.getLong(KEY_EXPIRES, 0));
	}
}
