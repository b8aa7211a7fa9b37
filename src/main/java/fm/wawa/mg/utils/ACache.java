/*
 * Stores strings as UTF-8 files in a named subdirectory of the app cache dir, one file per key.
 * Reads give null for a missing file, a read error or, for JSON, a parse error.
 */
package fm.wawa.mg.utils;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A named file cache under the app's cache dir: one file per key.
 */
public class ACache {

	private File mCacheDir;

	private ACache(File cacheDir) {
		mCacheDir = cacheDir;
		mCacheDir.mkdirs();
	}

	public static ACache get(Context ctx, String cacheName) {
		// Each call builds a new instance, and instances with the same name share one directory.
		return new ACache(new File(ctx.getCacheDir(), cacheName));
	}

	private File file(String key) {
		// The file name is the key's hashCode in decimal, so "a" becomes "97", and keys with equal
		// hash codes share one file.
		return new File(mCacheDir, key.hashCode() + "");
	}

	public void put(String key, String value) {
		try {
			// Truncates any earlier value, and a null value throws because only IOException is
			// caught.
			FileOutputStream out = new FileOutputStream(file(key));
			out.write(value.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			LogUtis.log("ACache put " + key + ": " + e);
		}
	}

	/** The value saved under key, or null when there is none. */
	public String getAsString(String key) {
		File file = file(key);
		if (!file.exists()) {
			return null;
		}
		try {
			FileInputStream in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			LogUtis.log("ACache get " + key + ": " + e);
			return null;
		}
	}

	/** The value saved under key as a JSON object, or null when there is none. */
	public JSONObject getAsJSONObject(String key) {
		String json = getAsString(key);
		try {
			return json == null ? null : new JSONObject(json);
		} catch (JSONException e) {
			LogUtis.log("ACache json " + key + ": " + e);
			return null;
		}
	}
}
