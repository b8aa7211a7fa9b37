/*
 * A getter-only bean with no setters or constructor, so its fields are set by a deserialiser from
 * the page's data. time is a long and isshare is an int.
 */
package fm.wawa.mg.beam;

/**
 * The track a web page reports when it has loaded.
 */
public class JSObject {

	private int id;

	private String songer;

	private long time;

	private String songphoto;

	private String songname;

	private String filename;

	private int isshare;

	public int getId() {
		return id;
	}

	public String getSonger() {
		return songer;
	}

	public long getTime() {
		return time;
	}

	public String getSongphoto() {
		return songphoto;
	}

	public String getSongname() {
		return songname;
	}

	public String getFilename() {
		return filename;
	}

	public int getIsshare() {
		return isshare;
	}
}
