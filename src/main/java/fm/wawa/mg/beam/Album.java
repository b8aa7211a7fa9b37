/*
 * A serialisable bean that Gson reads and writes under its field names, as the downloads table
 * stores it. It answers the share contract from its own fields: mdesc as content, ophoto as cover,
 * mname as title and mid as id.
 */
package fm.wawa.mg.beam;

/**
 * An album (猎乐) with its tracks; a shared playlist (遇见) is played as an Album too.
 */
public class Album extends IShareToThird {

	private static final long serialVersionUID = 1L;

	private int mid;

	private String mname;

	private String mdesc;

	private int num;

	private int uid;

	private String meetId;

	private int play_count;

	private String ophoto;

	private Track[] tracks;

	private String shareUrl;

	/**
	 * getName and getMname read the same field; setName and setMname also write that same field.
	 */
	public String getName() {
		return mname;
	}

	public void setName(String name) {
		this.mname = name;
	}

	public String getMname() {
		return mname;
	}

	public void setMname(String mname) {
		this.mname = mname;
	}

	/**
	 * getDesc and getMdesc both return mdesc.
	 */
	public String getDesc() {
		return mdesc;
	}

	public String getMdesc() {
		return mdesc;
	}

	public void setMdesc(String mdesc) {
		this.mdesc = mdesc;
	}

	/**
	 * num has no setter in this class.
	 */
	public int getNum() {
		return num;
	}

	public int getMid() {
		return mid;
	}

	public void setMid(int mid) {
		this.mid = mid;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getMeetId() {
		return meetId;
	}

	public void setMeetId(String meetId) {
		this.meetId = meetId;
	}

	public int getPlayCount() {
		return play_count;
	}

	public void setPlay_count(int play_count) {
		this.play_count = play_count;
	}

	public String getOphoto() {
		return ophoto;
	}

	public void setOphoto(String ophoto) {
		this.ophoto = ophoto;
	}

	public Track[] getTracks() {
		return tracks;
	}

	public void setTracks(Track[] tracks) {
		this.tracks = tracks;
	}

	/**
	 * shareUrl has no getter besides url().
	 */
	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	@Override
	public String getContent() {
		return mdesc;
	}

	@Override
	public String cover() {
		return ophoto;
	}

	@Override
	public String url() {
		return shareUrl;
	}

	@Override
	public String title() {
		return mname;
	}

	/**
	 * mid becomes a decimal string; for example, 42 gives "42".
	 */
	@Override
	public String id() {
		return mid + "";
	}
}
