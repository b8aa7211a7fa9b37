/*
 * A serialisable share bean whose contract maps desc to content, playlist_image to cover and
 * playlist_name to title. id() returns the listener's uid, not the playlist's id field, so two
 * playlists of the same listener give the same id().
 */
package fm.wawa.mg.beam;

import java.util.List;

/**
 * A shared playlist (遇见) of a listener, with its tracks.
 */
public class MeetBean extends IShareToThird {

	private static final long serialVersionUID = 1L;

	private String id;

	private String uid;

	private String username;

	private String genter;

	private String pimg;

	private String playlist_name;

	private String playlist_image;

	private String play_count;

	private String desc;

	/**
	 * Tracks are held as a List here, while Album holds an array.
	 */
	private List<Track> tracks;

	/**
	 * Set only from outside through setShareUrl; url() reads it back.
	 */
	private String shareUrl;

	public String getId() {
		return id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public String getGenter() {
		return genter;
	}

	public String getPimg() {
		return pimg;
	}

	public String getPlaylist_name() {
		return playlist_name;
	}

	public void setPlaylist_name(String playlist_name) {
		this.playlist_name = playlist_name;
	}

	public String getPlaylist_image() {
		return playlist_image;
	}

	public void setPlaylist_image(String playlist_image) {
		this.playlist_image = playlist_image;
	}

	public String getPlay_count() {
		return play_count;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public List<Track> getTracks() {
		return tracks;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	@Override
	public String getContent() {
		return desc;
	}

	@Override
	public String cover() {
		return playlist_image;
	}

	@Override
	public String url() {
		return shareUrl;
	}

	@Override
	public String title() {
		return playlist_name;
	}

	@Override
	public String id() {
		return uid;
	}
}
