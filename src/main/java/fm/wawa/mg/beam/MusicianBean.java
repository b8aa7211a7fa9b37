/*
 * A getter-only bean. Each entry carries total_count, so the length of the whole list can be read
 * from any single item.
 */
package fm.wawa.mg.beam;

/**
 * A musician (音乐人) of the list; total_count is the length of the whole list.
 */
public class MusicianBean {

	private String uid;

	private String nickname;

	private String pimg;

	private int total_count;

	public String getUid() {
		return uid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getPimg() {
		return pimg;
	}

	public int getTotal_count() {
		return total_count;
	}
}
