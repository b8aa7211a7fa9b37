/*
 * A plain mutable pair. The album travels with the track, so a queued or downloaded track still
 * has its album.
 */
package fm.wawa.mg.beam;

/**
 * One row of a playlist: a track and the album it belongs to.
 */
public class PlaylistEntry {

	private Track track;

	private Album album;

	public Track getTrack() {
		return track;
	}

	public void setTrack(Track track) {
		this.track = track;
	}

	public Album getAlbum() {
		return album;
	}

	public void setAlbum(Album album) {
		this.album = album;
	}
}
