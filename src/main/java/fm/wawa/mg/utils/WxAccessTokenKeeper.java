/*
 * Stores one WeChat token as Gson JSON under the key "token" in its own private preferences file,
 * apart from "mg"; each write replaces the last. Reading before any write gives null, since Gson
 * turns a null string into null.
 */
package fm.wawa.mg.utils;

import android.content.Context;

import com.google.gson.Gson;

import fm.wawa.mg.beam.WXAccessToken;

/**
 * Keeps the WeChat OAuth token of the last login.
 */
public class WxAccessTokenKeeper {

	private static final String PREFERENCES_NAME = "wx_access_token";

	public static void writeAccessToken(Context context, WXAccessToken token) {
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
				.putString("token", new Gson().toJson(token)).commit();
	}

	public static WXAccessToken readAccessToken(Context context) {
		return new Gson().fromJson(context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
				.getString("token", null), WXAccessToken.class);
	}
}
