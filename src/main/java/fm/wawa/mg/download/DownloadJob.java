/*
 * Runs once on the manager's executor, after start has stored the manager that run uses for
 * progress reports and saving. Progress and the cancel flag are volatile because the copy thread
 * writes one and reads the other while other threads do the reverse. A failed connection or read
 * counts as a cancel: the file is deleted and the row keeps its earlier progress.
 */
package fm.wawa.mg.download;

import fm.wawa.mg.beam.PlaylistEntry;
import fm.wawa.mg.utils.LogUtis;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Copies one track's stream to its file on the download thread; progress runs 0-100 and reaches
 * 100 only once the finished job is saved.
 */
public class DownloadJob implements Runnable {

	private PlaylistEntry mPlaylistEntry;

	private String mPath;

	private volatile int mProgress;

	private volatile boolean mCancelled;

	private DownloadManager mManager;

	public DownloadJob(PlaylistEntry entry, String path, int progress) {
		mPlaylistEntry = entry;
		mPath = path;
		mProgress = progress;
	}

	public PlaylistEntry getPlaylistEntry() {
		return mPlaylistEntry;
	}

	public String getPath() {
		return mPath;
	}

	public int getProgress() {
		return mProgress;
	}

	void start(DownloadManager manager) {
		mManager = manager;
		manager.getExecutor().execute(this);
	}

	/** Stops the copy at its next block; the partial file is deleted. */
	void cancel() {
		mCancelled = true;
	}

	@Override
	public void run() {
		File file = new File(mPath);
		try {
			// Creates the download folder if it is missing before the file is opened.
			file.getParentFile().mkdirs();
			URLConnection conn = new URL(mPlaylistEntry.getTrack().getStream()).openConnection();
			int length = conn.getContentLength();
			InputStream in = conn.getInputStream();
			// FileOutputStream truncates the file, so a restarted job always copies from byte
			// zero.
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			long done = 0;
			int n;
			while (!mCancelled && (n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
				done += n;
				// Reports only when the whole percentage changes and the copy is unfinished; for
				// example, length 1000 and done 256 give 25. An unknown length (-1) gives no
				// reports, so progress jumps straight to 100.
				if (length > 0 && done * 100 / length != mProgress && done < length) {
					mProgress = (int) (done * 100 / length);
					mManager.notifyObservers();
				}
			}
			in.close();
			out.close();
		} catch (IOException e) {
			LogUtis.log("download failed " + mPath + ": " + e);
			mCancelled = true;
		}
		if (mCancelled) {
			file.delete();
		} else {
			// The row is saved as finished before progress reads 100, so an observer that sees 100
			// finds the row already saved.
			mManager.saveFinished(this);
			mProgress = 100;
			mManager.notifyObservers();
		}
	}
}
