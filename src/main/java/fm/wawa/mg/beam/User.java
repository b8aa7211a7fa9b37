/*
 * Serializable record of a singer entry with id, code, name, summary, image and type, exposed
 * through plain getters and setters without any checks. A new instance holds 0 for both int fields
 * and null for every String until setters fill them.
 */
package fm.wawa.mg.beam;

import java.io.Serializable;

public class User implements Serializable
{

	private int id;
	private String scode; //歌手工号
	private String singer;
	private String summary;
	private String pimg;
	private int type;

	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getScode() {
		return scode;
	}
	public void setScode(String scode) {
		this.scode = scode;
	}
	public String getSinger() {
		return singer;
	}
	public void setSinger(String singer) {
		this.singer = singer;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public String getPimg() {
		return pimg;
	}
	public void setPimg(String pimg) {
		this.pimg = pimg;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
}
