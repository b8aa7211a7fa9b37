/*
 * Moves on to the main screen in every case: when the request succeeds, returns null or fails, so
 * launch never waits forever on the network. Each top-level key of the answer becomes one cache
 * entry, holding that key's object as a JSON string.
 */
package fm.wawa.mg.activity;

import android.app.Activity;
import android.os.Bundle;

import org.json.JSONObject;

import fm.wawa.mg.utils.ACache;
import fm.wawa.mg.utils.HttpUtils;
import fm.wawa.mg.utils.ICallBack;
import fm.wawa.mg.utils.LogUtis;

import java.util.Iterator;

/**
 * The launcher: keeps the app config from the server in the "appconfig" cache under each entry's
 * id, then opens the main screen.
 */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HttpUtils.getAppConfig(new ICallBack<JSONObject>() {
			@Override
			public void onResult(JSONObject result) {
				if (result != null) {
					ACache cache = ACache.get(SplashActivity.this, "appconfig");
					Iterator<String> ids = result.keys();
					while (ids.hasNext()) {
						String id = ids.next();
						cache.put(id, result.optJSONObject(id).toString());
					}
				}
				start();
			}

			@Override
			public void onError(Throwable error) {
				LogUtis.log("config: " + error);
				start();
			}
		});
	}

	private void start() {
		// finish follows the launch so that pressing back from the main screen does not return to
		// this screen.
		MainActivity.launch(this, false, "");
		finish();
	}
}
