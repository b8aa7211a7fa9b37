/*
 * Jobs live both in mJobs and as rows keyed by track id. download inserts a row before starting
 * the job; a worker calls back saveFinished and notifyObservers; deleteDownload cancels the job
 * and removes both. Both lists are copy-on-write, so the worker can iterate them while another
 * thread adds or removes.
 */
package fm.wawa.mg.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import fm.wawa.mg.beam.PlaylistEntry;
import fm.wawa.mg.beam.Track;
import fm.wawa.mg.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Queues track downloads on one worker thread and keeps the jobs in SQLite, so they are listed
 * again after a restart; a job that had not finished starts again.
 */
public class DownloadManager {

	private static final String TABLE = "downloads";

	/** 下载的歌曲保存在这里 */
	public static final String DOWNLOAD_PATH = FileUtils.SDPath + "wwMg/download/";

	private SQLiteOpenHelper mDbHelper;

	private DownloadJobBuilder mBuilder = new DownloadJobBuilder();

	private List<DownloadJob> mJobs = new CopyOnWriteArrayList<DownloadJob>();

	private List<DownloadObserver> mObservers = new CopyOnWriteArrayList<DownloadObserver>();

	/**
	 * A single worker means downloads run one at a time in queue order.
	 */
	private ExecutorService mExecutor = Executors.newSingleThreadExecutor();

	public DownloadManager(Context context) {
		// Schema version 1; onCreate runs only when the database file does not exist yet.
		mDbHelper = new SQLiteOpenHelper(context, "download.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (" + DownloadJobBuilder.TRACK_ID
						+ " INTEGER PRIMARY KEY, " + DownloadJobBuilder.TRACK + " TEXT, "
						+ DownloadJobBuilder.ALBUM + " TEXT, " + DownloadJobBuilder.PATH + " TEXT, "
						+ DownloadJobBuilder.PROGRESS + " INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				// version 1 is the only one
			}
		};
		// Rows are read in rowid order, so the job list and the restart queue keep the order in
		// which downloads were asked for.
		Cursor cursor = mDbHelper.getReadableDatabase().query(TABLE, null, null, null, null, null,
				"rowid");
		while (cursor.moveToNext()) {
			DownloadJob job = mBuilder.build(cursor);
			mJobs.add(job);
			// An unfinished job restarts from byte zero; its stored progress shows only until the
			// first report.
			if (job.getProgress() < 100) {
				job.start(this);
			}
		}
		cursor.close();
	}

	/** Queues the entry's track unless it is already queued or downloaded. */
	public void download(PlaylistEntry entry) {
		// A track is queued at most once, matched by track id. A finished download therefore also
		// blocks a second one.
		if (getJob(entry.getTrack()) != null) {
			return;
		}
		// The file is named after the track id; track 7 becomes 7.mp3 under DOWNLOAD_PATH.
		DownloadJob job = new DownloadJob(entry, DOWNLOAD_PATH + entry.getTrack().getId() + ".mp3", 0);
		// The row is inserted before start, so saveFinished always finds a row to update.
		mDbHelper.getWritableDatabase().insert(TABLE, null, mBuilder.deconstruct(job));
		mJobs.add(job);
		notifyObservers();
		job.start(this);
	}

	public ArrayList<DownloadJob> getAllDownloads() {
		return new ArrayList<DownloadJob>(mJobs);
	}

	/** Removes the job, its row and its file; a running copy stops. */
	public void deleteDownload(DownloadJob job) {
		// Cancelling first makes the worker stop writing before the file is removed; the worker
		// also deletes its partial file when it sees the flag.
		job.cancel();
		mJobs.remove(job);
		mDbHelper.getWritableDatabase().delete(TABLE, DownloadJobBuilder.TRACK_ID + "=?",
				new String[] { job.getPlaylistEntry().getTrack().getId() + "" });
		new File(job.getPath()).delete();
		notifyObservers();
	}

	/** The file of the track's finished download, or null. */
	public String getDownloadedPath(Track track) {
		DownloadJob job = getJob(track);
		// All three must hold: a known job, progress 100, and the file still on disk. A file
		// deleted outside the app gives null.
		return job != null && job.getProgress() == 100 && new File(job.getPath()).exists()
				? job.getPath() : null;
	}

	private DownloadJob getJob(Track track) {
		for (DownloadJob job : mJobs) {
			if (job.getPlaylistEntry().getTrack().getId() == track.getId()) {
				return job;
			}
		}
		return null;
	}

	public void registerDownloadObserver(DownloadObserver observer) {
		mObservers.add(observer);
	}

	public void deregisterDownloadObserver(DownloadObserver observer) {
		mObservers.remove(observer);
	}

	/**
	 * Runs on the worker thread while a copy reports progress, and on the caller's thread after
	 * download or deleteDownload; observers must handle both.
	 */
	void notifyObservers() {
		for (DownloadObserver observer : mObservers) {
			observer.onDownloadChanged(this);
		}
	}

	void saveFinished(DownloadJob job) {
		ContentValues values = new ContentValues();
		values.put(DownloadJobBuilder.PROGRESS, 100);
		// Only the progress column changes; the row is matched by track id.
		mDbHelper.getWritableDatabase().update(TABLE, values, DownloadJobBuilder.TRACK_ID + "=?",
				new String[] { job.getPlaylistEntry().getTrack().getId() + "" });
	}

	ExecutorService getExecutor() {
		return mExecutor;
	}
}
