/*
 * Builds the shared objects once in onCreate and hands them out through getInstance, which returns
 * null until the system has created the application. The image loader is set up first so any
 * screen can load pictures. The handler is the last thing created.
 */
package fm.wawa.mg;

import android.app.Activity;
import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import fm.wawa.mg.download.DownloadManager;
import fm.wawa.mg.media.PlayerEngine;
import fm.wawa.mg.media.PlayerEngineImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the app's singletons: the player engine, the download manager, the push handler and
 * the image loader, and keeps the list of open activities.
 */
public class MgApplication extends Application {

	private static MgApplication instance;

	private PlayerEngine mPlayerEngine;

	private DownloadManager mDownloadManager;

	private MgPushMessageReceiver.MgHandler mHandler;

	private List<Activity> mActivities = new ArrayList<Activity>();

	public static MgApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		mDownloadManager = new DownloadManager(this);
		// The order matters here: PlayerEngineImpl takes the download manager in its constructor,
		// so the download manager has to exist first.
		mPlayerEngine = new PlayerEngineImpl(mDownloadManager);
		mHandler = new MgPushMessageReceiver.MgHandler(this);
	}

	public PlayerEngine getPlayerEngineInterface() {
		return mPlayerEngine;
	}

	public DownloadManager getDownloadManager() {
		return mDownloadManager;
	}

	public MgPushMessageReceiver.MgHandler getHandler() {
		return mHandler;
	}

	public void addActivity(Activity activity) {
		mActivities.add(activity);
	}

	public void removeActivity(Activity activity) {
		mActivities.remove(activity);
	}
}
