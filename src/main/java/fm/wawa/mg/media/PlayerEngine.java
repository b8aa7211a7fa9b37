/*
 * Declares the controls that the screens and the seek button use. The playlist holds the selection
 * and the playback mode, while the engine plays its selected entry.
 */
package fm.wawa.mg.media;

import fm.wawa.mg.beam.Playlist;

/**
 * Plays the selected entry of a playlist and goes on by its playback mode.
 */
public interface PlayerEngine {

	/** The open playlist, or null. */
	Playlist getPlaylist();

	/**
	 * Only makes the playlist current; play() must follow before anything is heard.
	 */
	void openPlaylist(Playlist playlist);

	/** Plays the selected entry, or resumes it when it is paused. */
	void play();

	void pause();

	boolean isPlaying();

	/** Goes on to the entry the playback mode gives after the selected one. */
	void next();

	/** Moves the playing track forward by ms milliseconds. */
	void forward(int ms);

	Playlist.PlaylistPlaybackMode getPlaybackMode();

	void setPlaybackMode(Playlist.PlaylistPlaybackMode mode);

	/** The listener may be null. */
	void setListener(PlayerEngineListener listener);
}
