/*
 * Evaluated once at class load, and callers append folder and file names to it.
 */
package fm.wawa.mg.utils;

import android.os.Environment;

public class FileUtils {

	/** 外部存储根目录，以 "/" 结尾 */
	public static final String SDPath = Environment.getExternalStorageDirectory().getPath() + "/";
}
