/*
 * Callbacks that PlayerEngineImpl makes on the main thread. When playback fails it calls
 * onTrackStreamError and then onTrackStop.
 */
package fm.wawa.mg.media;

import fm.wawa.mg.beam.PlaylistEntry;

/**
 * What the player engine tells its screen, on the main thread.
 */
public interface PlayerEngineListener {

	/** A track starts to play; false if the screen does not want it to. */
	boolean onTrackStart();

	/**
	 * Called from open(), before the new track is prepared.
	 */
	void onTrackChanged(PlaylistEntry playlistEntry);

	/** Called each second while playing with the seconds played. */
	void onTrackProgress(int seconds);

	/** How much of the stream is loaded, 0-100. */
	void onTrackBuffering(int progress);

	void onTrackStop();

	void onTrackPause();

	void onTrackStreamError();
}
