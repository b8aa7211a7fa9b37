/*
 * Serializable holder for one recommended song's id, names, image and file references, creation
 * time and type. It is filled either field by field through setters after the no-argument
 * constructor or all at once through the nine-argument constructor, and toString renders every
 * field in one bracketed line.
 */
package fm.wawa.mg.beam;

import java.io.Serializable;

public class RecommendSongBean implements Serializable
{
	private int id;
    
	private String songphoto;
	
	private String songname;
	
	private String filename192;
	
	private String thumbnail_url;
	
	private String songer;
	
	private String cmcc_mid;
	
	private String create_time;
	
	private int type;

	/**
	 * Leaves id and type at 0 and all seven String fields null until the matching setters run.
	 */
	public RecommendSongBean() {
	}
	
	
	
	/**
	 * Arguments follow the field declaration order, and seven of the nine are Strings, so two
	 * swapped string arguments still compile and land silently in the wrong fields.
	 */
	public RecommendSongBean(int id, String songphoto, String songname,
			String filename192, String thumbnail_url, String songer,
			String cmcc_mid, String create_time, int type) {
		super();
		this.id = id;
		this.songphoto = songphoto;
		this.songname = songname;
		this.filename192 = filename192;
		this.thumbnail_url = thumbnail_url;
		this.songer = songer;
		this.cmcc_mid = cmcc_mid;
		this.create_time = create_time;
		this.type = type;
	}



	public int getId() {
		return id;
	}



	public void setId(int id) {
		this.id = id;
	}



	public String getSongphoto() {
		return songphoto;
	}



	public void setSongphoto(String songphoto) {
		this.songphoto = songphoto;
	}



	public String getSongname() {
		return songname;
	}



	public void setSongname(String songname) {
		this.songname = songname;
	}



	public String getFilename192() {
		return filename192;
	}



	public void setFilename192(String filename192) {
		this.filename192 = filename192;
	}



	public String getThumbnail_url() {
		return thumbnail_url;
	}



	public void setThumbnail_url(String thumbnail_url) {
		this.thumbnail_url = thumbnail_url;
	}



	public String getSonger() {
		return songer;
	}



	public void setSonger(String songer) {
		this.songer = songer;
	}



	public String getCmcc_mid() {
		return cmcc_mid;
	}



	public void setCmcc_mid(String cmcc_mid) {
		this.cmcc_mid = cmcc_mid;
	}



	public String getCreate_time() {
		return create_time;
	}



	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}



	public int getType() {
		return type;
	}



	public void setType(int type) {
		this.type = type;
	}



	/**
	 * Fields that are still null print as the text "null", so a half-filled bean still renders
	 * without throwing.
	 */
	@Override
	public String toString() {
		return "RecommendSongBean [id=" + id + ", songphoto=" + songphoto
				+ ", songname=" + songname + ", filename192=" + filename192
				+ ", thumbnail_url=" + thumbnail_url + ", songer=" + songer
				+ ", cmcc_mid=" + cmcc_mid + ", create_time=" + create_time
				+ ", type=" + type + "]";
	}
	
	
	
}
