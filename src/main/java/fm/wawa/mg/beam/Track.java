/*
 * Serializable song record that also acts as an IShareToThird payload. Several accessor pairs
 * reach the same field under two names: getName/setName use songname, getDuration/setDuration use
 * time, getImage uses songphoto, getAutor uses songer, getFlag/setFlag use isshare and
 * getStream/setStream use filename. setImage and setAutor each write two fields at once. Equality
 * and hashing rest on id alone, and id() is the only share override that returns data.
 */
package fm.wawa.mg.beam;

import java.io.Serializable;

public class Track extends IShareToThird implements Serializable {

	/**
	 * Fixed at 1L, so serialized Track instances keep loading after compatible field changes;
	 * changing this value makes earlier serialized copies fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	// {"id":126,"songname":"cc","time":233,"uid":1,"rating":0,"filename":"http://...","numalbum":5,
	// "songphoto":"tst.png","songer":"cc","fee_tag":0,"vol_id":0},

	private int id;
	
	private String songname;
	
	private int time;
	
	private String uid;

	private String filename;

	private String filename192;

	private double rating;

	private int numalbum;

	private String songphoto;

	private String songer;
	
	private String fee_tag;
	
	private String vol_id;
	
	private String meetId;		//歌曲所属专集id
	
	private String play_count;	//歌曲播放次数
	
	private String cmcc_mid;	//所属专集id
	
	private String singer;		//原创歌手
	
	private String pimg;		//歌曲封面图片url
	
	/**
	 * Not part of equals or hashCode, so toggling it never changes how tracks compare or hash.
	 */
	private boolean isSelected;
 
	private int isshare;
	
	
	public String getCmcc_mid() {
		return cmcc_mid;
	}

	public void setCmcc_mid(String cmcc_mid) {
		this.cmcc_mid = cmcc_mid;
	}

	public void setSongphoto(String songphoto) {
		this.songphoto = songphoto;
	}
	
	public String getSongphoto()
	{
		return songphoto;
	}

	public String getPlay_count() {
		return play_count;
	}

	public void setPlay_count(String play_count) {
		this.play_count = play_count;
	}

	public String getMeetId() {
		return meetId;
	}

	public void setMeetId(String meetId) {
		this.meetId = meetId;
	}

	public void setVol_id(String vol_id) {
		this.vol_id = vol_id;
	}

	public String getVol_id() {
		return vol_id;
	}

	public String getFee_tag() {
		return fee_tag;
	}
	
	public void setFee_tag(String fee_tag) {
		this.fee_tag = fee_tag;
	}
	
	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getSonger() {
		return songer;
	}

	public void setSonger(String songer) {
		this.songer = songer;
	}
	
	public String getSinger() {
		return singer;
	}

	public void setSinger(String singer) {
		this.singer = singer;
	}

	public String getPimg() {
		return pimg;
	}

	public void setPimg(String pimg) {
		this.pimg = pimg;
	}
	
	
	public int getIsshare() {
		return isshare;
	}

	public void setIsshare(int isshare) {
		this.isshare = isshare;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Reads songname, the same field the "songname" key in the sample record above maps to.
	 */
	public String getName() {
		return songname;
	}

	public void setName(String name) {
		this.songname = name;
	}

	public int getDuration() {
		return time;
	}

	public void setDuration(int duration) {
		this.time = duration;
	}

	public void setRating(double rating) {
		this.rating = rating;
	}

	public double getRating() {
		return rating;
	}

	public void setNumAlbum(int album) {
		this.numalbum = album;
	}

	public int getNumAlbum() {
		return numalbum;
	}

	public String getImage() {
		return songphoto;
	}

	/**
	 * Writes both songphoto and pimg so getImage, getSongphoto and getPimg agree afterwards;
	 * setSongphoto or setPimg alone updates only one of the two.
	 */
	public void setImage(String image) {
		this.songphoto = image;
		this.pimg = image;
	}

	public String getAutor() {
		return songer;
	}

	/**
	 * Writes both songer and singer; setSonger or setSinger alone leaves the other field
	 * unchanged.
	 */
	public void setAutor(String autor) {
		this.songer = autor;
		this.singer = autor;
	}

	/**
	 * Compares ids only, so two tracks with id 126 but different names or files are equal;
	 * instances of subclasses also pass the instanceof check.
	 */
	@Override
	public boolean equals(Object o) {
		return o != null && o instanceof Track && getId() == ((Track) o).getId();
	}

	/**
	 * Returns the id itself, so id 126 hashes to 126 and equal tracks always share a hash code.
	 */
	@Override
	public int hashCode() {
		return getId();
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	/**
	 * Same field as getIsshare and setIsshare.
	 */
	public int getFlag() {
		return isshare;
	}

	public void setFlag(int flag) {
		this.isshare = flag;
	}
	
	
	

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getFilename192() {
		return filename192;
	}

	public void setFilename192(String filename192) {
		this.filename192 = filename192;
	}

	/**
	 * Returns filename, the same field as getFilename; setStream overwrites it, while filename192
	 * stays separate.
	 */
	public String getStream()
	{
		return filename;
	}
	
	
	public void setStream(String stream)
	{
		filename = stream;
	}


	@Override
	public String getContent() {
		
		return null;
	}

	@Override
	public String cover() {
		return null;
	}


	@Override
	public String url() {
		return null;
	}


	@Override
	public String title() {
		return null;
	}


	/**
	 * Builds the id by string concatenation, so id 126 becomes "126".
	 */
	@Override
	public String id() {
		return getId()+"";
	}

	@Override
	public String toString() {
		return "Track [id=" + id + ", songname=" + songname + ", time=" + time
				+ ", uid=" + uid + ", filename=" + filename + ", filename192="
				+ filename192 + ", rating=" + rating + ", numalbum=" + numalbum
				+ ", songphoto=" + songphoto + ", songer=" + songer
				+ ", fee_tag=" + fee_tag + ", vol_id=" + vol_id + ", meetId="
				+ meetId + ", play_count=" + play_count + ", cmcc_mid="
				+ cmcc_mid + ", singer=" + singer + ", pimg=" + pimg
				+ ", isSelected=" + isSelected + ", isshare=" + isshare + "]";
	}
	
	
}
