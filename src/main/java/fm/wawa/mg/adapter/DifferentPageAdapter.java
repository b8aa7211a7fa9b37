/*
 * Fills one row layout for three kinds of item, Article, Album or MeetBean, chosen by runtime
 * type. It also colours the row that matches what the player engine has selected. Each branch
 * shows its own fields and compares a different id: the selected track's uid for articles, the
 * track's vol_id against the album's mid for albums, and the selected album's meetId against the
 * meet id for meet entries. Items of any other type leave the inflated views as they are.
 */
package fm.wawa.mg.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import fm.wawa.mg.MgApplication;
import fm.wawa.mg.R;
import fm.wawa.mg.beam.Album;
import fm.wawa.mg.beam.Article;
import fm.wawa.mg.beam.MeetBean;
import fm.wawa.mg.media.PlayerEngine;
import fm.wawa.mg.utils.LogUtis;
import fm.wawa.mg.utils.StringUtils;
import fm.wawa.mg.utils.Util;
import fm.wawa.mg.widget.CircularImage;

import java.util.List;

/**
 * 不同页面的标题信息的适配器
 */
public class DifferentPageAdapter<T> extends CommonAdapter<T> {

	/**
	 * Read from the application on each call, so each bind sees the engine's current playlist.
	 */
	private PlayerEngine getPlayerEngine(){
		return MgApplication.getInstance().getPlayerEngineInterface();
	}
	
	
	/**
	 * @param mContext     上下文
	 * @param mData        要展示的数据
	 */
	public DifferentPageAdapter(Context mContext, List<T> mData) {
		super(mContext, R.layout.different_page_info_layout, mData);
	}

	@Override
	public void bindData(ViewHolder mViewHolder, int position) {
		CircularImage headImage = mViewHolder.getView(R.id.headImage);
		LinearLayout yuJianLayout = mViewHolder.getView(R.id.yuJianLayout);
		TextView itemNum = mViewHolder.getView(R.id.itemNum);
		TextView itemSongName = mViewHolder.getView(R.id.itemSongName);
		TextView songReadNum = mViewHolder.getView(R.id.songReadNum);
		TextView singerName = mViewHolder.getView(R.id.singerName);
		TextView songListenerNum = mViewHolder.getView(R.id.songListenerNum);
		TextView songDisc = mViewHolder.getView(R.id.songDisc);
		T t = getItem(position);
		// 每一项的标题数据
		if (t instanceof Article) {
			Article article = (Article) t;
			itemNum.setText(article.getNumber() + "");
			itemSongName.setText(article.getTitle());
			songReadNum.setVisibility(View.VISIBLE);
			songListenerNum.setVisibility(View.VISIBLE);
			songReadNum.setText(article.getView_count());
			songListenerNum.setText(article.getPlay_count());
			// Stays empty when no playlist is loaded, and then the text colours are left
			// unchanged.
			String chechId="";
			if (getPlayerEngine().getPlaylist() !=null) {
				chechId=getPlayerEngine().getPlaylist().getSelectedTrack().getTrack().getUid();
			}
			LogUtis.log("---------------"+chechId+"---Article----"+article.getUid());
			if(!StringUtils.isEmpty(chechId)){
				if(chechId.equals(article.getUid())){
					itemNum.setTextColor(mContext.getResources().getColor(R.color.pageSongClick));
					itemSongName.setTextColor(mContext.getResources().getColor(R.color.pageSongClick));
				}else{
					itemNum.setTextColor(mContext.getResources().getColor(R.color.c7));
					itemSongName.setTextColor(mContext.getResources().getColor(R.color.w3_04));
				}
			}

		}else if (t instanceof Album) {
			// 如果是专辑的歌曲信息
			Album album = (Album) t;
			itemNum.setText(album.getNum() + "");
			itemSongName.setText(album.getName());
			songDisc.setVisibility(View.VISIBLE);
			String desc = album.getDesc();
			// Only the text before the first carriage return is shown: "Vol 3\r\nnotes" shows "Vol
			// 3", and a description without "\r" is shown whole.
			int lineEnd = desc.indexOf("\r");
			songDisc.setText(lineEnd >= 0 ? desc.substring(0, lineEnd) : desc);
			String chechId="";
			if (getPlayerEngine().getPlaylist() !=null) {
				chechId=getPlayerEngine().getPlaylist().getSelectedTrack().getTrack().getVol_id();
			}
			LogUtis.log("---------------"+chechId+"---Album----"+album.getUid());
			if(!StringUtils.isEmpty(chechId)){
				// mid is turned into a string by appending "" so it can be compared with the
				// vol_id string.
				if((album.getMid()+"").equals(chechId)){
					itemNum.setTextColor(mContext.getResources().getColor(R.color.pageSongClick));
					itemSongName.setTextColor(mContext.getResources().getColor(R.color.pageSongClick));
				}else{
					itemNum.setTextColor(mContext.getResources().getColor(R.color.c7));
					itemSongName.setTextColor(mContext.getResources().getColor(R.color.w3_04));
				}
			}
		}else if (t instanceof MeetBean) {
			MeetBean meetBean = (MeetBean) t;
			yuJianLayout.setVisibility(View.VISIBLE);
			songListenerNum.setVisibility(View.VISIBLE);
			songListenerNum.setText(meetBean.getPlay_count()+"");
			// Meet entries carry no number of their own, so the 1-based row position is shown; row
			// 0 shows "1".
			itemNum.setText((position+1)+"");
			itemSongName.setText(meetBean.getPlaylist_name());
			Util.displayImage(headImage, meetBean.getPimg());
			singerName.setText(meetBean.getUsername());
			String chechId="";
			if (getPlayerEngine().getPlaylist() !=null) {
				// For meet entries, the id to match is kept on the selected entry's album, not on
				// its track.
				chechId=getPlayerEngine().getPlaylist().getSelectedTrack().getAlbum().getMeetId();
			}
			LogUtis.log("---------------"+chechId+"---MeetBean----"+meetBean.getUid());
			if(!StringUtils.isEmpty(chechId)){
				if(chechId.equals(meetBean.getId())){
					itemNum.setTextColor(mContext.getResources().getColor(R.color.pageSongClick));
					itemSongName.setTextColor(mContext.getResources().getColor(R.color.pageSongClick));
				}else {
					itemNum.setTextColor(mContext.getResources().getColor(R.color.c7));
					itemSongName.setTextColor(mContext.getResources().getColor(R.color.w3_04));
				}
			}
		}

	}

}
