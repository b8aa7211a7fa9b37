/*
 * play() or next() calls open(), which builds a fresh MediaPlayer and prepares it asynchronously.
 * onPrepared then starts it, and a one-second progress task begins. When a track completes, the
 * playlist picks the next entry or playback stops. Any error logs, tells the listener and stops.
 * mPlayer, mEntry and mPrepared together describe the loaded track, and release() drops the player
 * and clears mPrepared.
 */
package fm.wawa.mg.media;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import de.greenrobot.event.EventBus;
import fm.wawa.mg.beam.PlayState;
import fm.wawa.mg.beam.Playlist;
import fm.wawa.mg.beam.PlaylistEntry;
import fm.wawa.mg.download.DownloadManager;
import fm.wawa.mg.utils.LogUtis;
import fm.wawa.mg.utils.MessageNotify;

/**
 * The player engine on android.media.MediaPlayer. It plays the downloaded file of a track when
 * the download manager has one, else the track's stream, and tells the listener and EventBus.
 * Calls from other threads (web page bridges) are run on the main thread.
 */
public class PlayerEngineImpl implements PlayerEngine, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnBufferingUpdateListener {

	private DownloadManager mDownloadManager;

	private Playlist mPlaylist;

	private PlayerEngineListener mListener;

	/** The player of mEntry; null when stopped */
	private MediaPlayer mPlayer;

	/**
	 * The entry that mPlayer was opened for; play() compares it by reference with the selected
	 * track to choose between resuming and reopening.
	 */
	private PlaylistEntry mEntry;

	/**
	 * True from onPrepared until release, and start and seekTo are reached only while it holds.
	 */
	private boolean mPrepared;

	private Handler mHandler = new Handler(Looper.getMainLooper());

	private Runnable mProgressTask = new Runnable() {
		@Override
		public void run() {
			// Stops rescheduling once playback ends, so a pause or a release ends the tick chain,
			// and start() begins it again.
			if (isPlaying()) {
				if (mListener != null) {
					// The position is in milliseconds, and integer division gives whole seconds,
					// so 61500 becomes 61.
					mListener.onTrackProgress(mPlayer.getCurrentPosition() / 1000);
				}
				mHandler.postDelayed(this, 1000);
			}
		}
	};

	public PlayerEngineImpl(DownloadManager downloadManager) {
		mDownloadManager = downloadManager;
	}

	/** Posts the call to the main thread when made on another one; true if it did. */
	private boolean postToMain(Runnable call) {
		// On the main thread the caller goes on. Otherwise each public method reposts a call to
		// itself, and that call then passes this check.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			return false;
		}
		mHandler.post(call);
		return true;
	}

	@Override
	public Playlist getPlaylist() {
		return mPlaylist;
	}

	@Override
	public void openPlaylist(Playlist playlist) {
		mPlaylist = playlist;
	}

	@Override
	public void play() {
		if (postToMain(new Runnable() {
			@Override
			public void run() {
				play();
			}
		}) || mPlaylist == null || mPlaylist.getSelectedTrack() == null) {
			return;
		}
		// If the same entry is already loaded, it resumes when prepared and paused. While it is
		// still preparing, onPrepared will start it, so nothing is reopened.
		if (mPlayer != null && mEntry == mPlaylist.getSelectedTrack()) {
			if (mPrepared && !mPlayer.isPlaying()) {
				start();
			}
			return;
		}
		open(mPlaylist.getSelectedTrack());
	}

	@Override
	public void pause() {
		if (postToMain(new Runnable() {
			@Override
			public void run() {
				pause();
			}
		}) || !isPlaying()) {
			return;
		}
		mPlayer.pause();
		if (mListener != null) {
			mListener.onTrackPause();
		}
		EventBus.getDefault().post(PlayState.PAUSE);
	}

	@Override
	public boolean isPlaying() {
		return mPlayer != null && mPrepared && mPlayer.isPlaying();
	}

	@Override
	public void next() {
		if (postToMain(new Runnable() {
			@Override
			public void run() {
				next();
			}
		}) || mPlaylist == null) {
			return;
		}
		// Passes false where onCompletion passes true, and when it reports no next entry the
		// current track keeps playing.
		if (mPlaylist.selectNext(false)) {
			open(mPlaylist.getSelectedTrack());
		}
	}

	@Override
	public void forward(int ms) {
		if (mPlayer != null && mPrepared) {
			// Clamped to the duration, so at 179000 of 180000 ms a 2000 ms step seeks to 180000.
			mPlayer.seekTo(Math.min(mPlayer.getCurrentPosition() + ms, mPlayer.getDuration()));
		}
	}

	@Override
	public Playlist.PlaylistPlaybackMode getPlaybackMode() {
		// Gives NORMAL when no playlist is open.
		return mPlaylist == null ? Playlist.PlaylistPlaybackMode.NORMAL : mPlaylist.getPlaylistPlaybackMode();
	}

	@Override
	public void setPlaybackMode(Playlist.PlaylistPlaybackMode mode) {
		if (mPlaylist != null) {
			mPlaylist.setPlaylistPlaybackMode(mode);
		}
	}

	@Override
	public void setListener(PlayerEngineListener listener) {
		mListener = listener;
	}

	/** Loads the entry into a new player; it starts once prepared. */
	private void open(PlaylistEntry entry) {
		// Releasing first keeps a single MediaPlayer alive and stops the old progress ticks.
		release();
		mEntry = entry;
		if (mListener != null) {
			mListener.onTrackChanged(entry);
		}
		EventBus.getDefault().post(MessageNotify.TRACK_CHANGE);
		// A downloaded copy is preferred over the stream.
		String path = mDownloadManager.getDownloadedPath(entry.getTrack());
		mPlayer = new MediaPlayer();
		mPlayer.setOnPreparedListener(this);
		mPlayer.setOnCompletionListener(this);
		mPlayer.setOnErrorListener(this);
		mPlayer.setOnBufferingUpdateListener(this);
		try {
			mPlayer.setDataSource(path != null ? path : entry.getTrack().getStream());
			mPlayer.prepareAsync();
		} catch (Exception e) {
			LogUtis.log("play " + entry.getTrack().getStream() + ": " + e);
			// A bad source takes the same error path, so the listener hears a stream error and the
			// player is released.
			onError(mPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	private void start() {
		// The listener may veto, in which case the player stays prepared but unstarted, and a
		// later play() of the same entry tries start() again.
		if (mListener != null && !mListener.onTrackStart()) {
			return;
		}
		mPlayer.start();
		EventBus.getDefault().post(PlayState.PLAY);
		// Removing first keeps a resume from running two tick chains.
		mHandler.removeCallbacks(mProgressTask);
		mHandler.postDelayed(mProgressTask, 1000);
	}

	private void release() {
		mHandler.removeCallbacks(mProgressTask);
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		mPrepared = false;
	}

	private void stop() {
		release();
		if (mListener != null) {
			mListener.onTrackStop();
		}
		EventBus.getDefault().post(PlayState.STOP);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mPrepared = true;
		start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// When selectNext(true) reports no next entry, playback stops and STOP is posted.
		if (mPlaylist.selectNext(true)) {
			open(mPlaylist.getSelectedTrack());
		} else {
			stop();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		LogUtis.log("player error " + what + "/" + extra);
		if (mListener != null) {
			mListener.onTrackStreamError();
		}
		stop();
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if (mListener != null) {
			mListener.onTrackBuffering(percent);
		}
	}
}
