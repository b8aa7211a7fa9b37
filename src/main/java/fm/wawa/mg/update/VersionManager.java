/*
 * Fetches the newest version record through HttpUtils, and its callback runs on the main thread.
 * It compares the record's version with the installed one. If the record is newer it shows an
 * update dialog whose button opens the record's url in a viewer; otherwise it may show a toast.
 */
package fm.wawa.mg.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import fm.wawa.mg.utils.HttpUtils;
import fm.wawa.mg.utils.ICallBack;
import fm.wawa.mg.utils.LogUtis;

import org.json.JSONObject;

/**
 * Asks the server for the newest version and offers it when it is newer than this one.
 */
public class VersionManager {

	/** Whether to say so when this version is already the newest. */
	public static boolean isShowResult;

	public static void startService(final Context context) {
		HttpUtils.getNewVersion(new ICallBack<JSONObject>() {

			@Override
			public void onResult(JSONObject result) {
				// A null answer or a missing version reads as "", which parses to 0 and is never
				// newer.
				if (result != null && isNewer(result.optString("version"), CurrentVersion.getVerName(context))) {
					showUpdate(context, result);
				} else if (isShowResult) {
					LogUtis.showTast(context, "当前已是最新版本");
				}
			}

			@Override
			public void onError(Throwable err) {
				LogUtis.log("版本检查失败:" + err);
			}
		});
	}

	private static void showUpdate(final Context context, JSONObject version) {
		final String url = version.optString("url");
		// Needs a context that can host a dialog, such as an Activity.
		new AlertDialog.Builder(context).setTitle("发现新版本 " + version.optString("version"))
				.setMessage(version.optString("desc"))
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				}).setNegativeButton("以后再说", null).show();
	}

	/** Compares dotted version names number by number: "1.10" is newer than "1.9". */
	private static boolean isNewer(String version, String current) {
		String[] a = version.split("\\.");
		String[] b = current == null ? new String[0] : current.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			// Missing parts count as 0, so "2.0" equals "2" and is not newer.
			int x = i < a.length ? parse(a[i]) : 0;
			int y = i < b.length ? parse(b[i]) : 0;
			if (x != y) {
				return x > y;
			}
		}
		return false;
	}

	private static int parse(String number) {
		try {
			// Non-numeric parts such as "3-beta" parse as 0.
			return Integer.parseInt(number.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
