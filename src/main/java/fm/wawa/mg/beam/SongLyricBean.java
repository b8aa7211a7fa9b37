/*
 * A getter-only bean. The lyrics arrive as one string, and nothing here parses them.
 */
package fm.wawa.mg.beam;

/**
 * The lyrics of a track.
 */
public class SongLyricBean {

	private String songname;

	private String songer;

	private String lyrics;

	public String getSongname() {
		return songname;
	}

	public String getSonger() {
		return songer;
	}

	public String getLyrics() {
		return lyrics;
	}
}
