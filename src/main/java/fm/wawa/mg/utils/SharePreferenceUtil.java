/*
 * Reads and writes the app's private preferences file "mg", which holds a first-run flag, the
 * logged-in user as Gson JSON and the OAuth user's uid. Every write uses commit, so the value is
 * on disk when the call returns. isOnerun clears its flag on the first call, so every later call
 * reads false.
 */
package fm.wawa.mg.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import fm.wawa.mg.beam.UserInfo;

public class SharePreferenceUtil {

	private static SharedPreferences get(Context context) {
		return context.getSharedPreferences("mg", Context.MODE_PRIVATE);
	}

	/**
	 * True on the first call after the install only.
	 */
	public static boolean isOnerun(Context context) {
		boolean isOnerun = get(context).getBoolean("isOnerun", true);
		if (isOnerun) {
			get(context).edit().putBoolean("isOnerun", false).commit();
		}
		return isOnerun;
	}

	/**
	 * 保存登录用户信息
	 */
	public static void saveUserInfo(UserInfo userInfo, Context context) {
		get(context).edit().putString("userInfo", new Gson().toJson(userInfo)).commit();
	}

	/**
	 * 保存授权登录的用户id
	 */
	public static void saveOAuth(Context context, UserInfo userInfo) {
		get(context).edit().putString("oauthUid", userInfo.getUid()).commit();
	}
}
