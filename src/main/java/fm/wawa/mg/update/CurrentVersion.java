/*
 * Reads the installed app's version name for VersionManager to compare.
 */
package fm.wawa.mg.update;

import android.content.Context;
import android.content.pm.PackageManager;

public class CurrentVersion {

	/**
	 * The versionName of the installed app.
	 */
	public static String getVerName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An empty name parses as version 0 in isNewer.
			return "";
		}
	}
}
