/*
 * Resolves the UUID in the constructor, using a saved one first or else deriving one and saving it
 * at once.
 */
package fm.wawa.mg.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * A UUID for this device: made from ANDROID_ID (random when there is none) and kept in the
 * preferences, so it stays the same across starts.
 */
public class DeviceUuidFactory {

	private static final String PREFS_FILE = "device_id";

	private static final String PREFS_DEVICE_ID = "device_id";

	private UUID uuid;

	public DeviceUuidFactory(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		String id = prefs.getString(PREFS_DEVICE_ID, null);
		// A saved id always wins, so a later ANDROID_ID change does not alter it.
		if (id != null) {
			uuid = UUID.fromString(id);
			return;
		}
		String androidId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// nameUUIDFromBytes is deterministic, so the same ANDROID_ID gives the same UUID even
		// after the preferences are cleared.
		uuid = StringUtils.isEmpty(androidId) ? UUID.randomUUID()
				: UUID.nameUUIDFromBytes(androidId.getBytes());
		prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
	}

	public UUID getDeviceUuid() {
		return uuid;
	}
}
