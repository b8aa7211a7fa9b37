/*
 * Binds Track rows in the playlist layout with a 1-based order, the name and the author.
 * checkPlayTrack then marks the row whose track id equals that of the player engine's selected
 * track: it shows the gif, hides the order number and selects both text views. With no playlist
 * loaded, it only hides the gif.
 */
package fm.wawa.mg.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import fm.wawa.mg.MgApplication;
import fm.wawa.mg.R;
import fm.wawa.mg.beam.Playlist;
import fm.wawa.mg.beam.Track;
import fm.wawa.mg.media.PlayerEngine;

import java.util.List;

import pl.droidsonroids.gif.GifImageView;

/**
 * 歌曲列表数据适配器
 */
public class PlayListAdapter extends CommonAdapter<Track> {


	public PlayListAdapter(Context mContext, List<Track> mData) {
		super(mContext, R.layout.playlist_item, mData);
	}

	@Override
	public void bindData(ViewHolder mViewHolder, int position) {
		Track mTrack = getItem(position);
		TextView order = mViewHolder.getView(R.id.order);
		TextView songName = mViewHolder.getView(R.id.songName);
		TextView singerName = mViewHolder.getView(R.id.singerName);

		// Position 0 shows "1".
		order.setText((position + 1) + "");
		songName.setText(mTrack.getName());
		singerName.setText(mTrack.getAutor());
		checkPlayTrack(mTrack, mViewHolder);
	}
	
	/**
	 * 标记正在播放的歌曲
	 * @param mTrack      要检查的音频对象
	 * @param mViewHolder 该音频所在列表项的布局
	 */
	private void checkPlayTrack(Track mTrack, ViewHolder mViewHolder) {
		PlayerEngine mPlayerEngine = MgApplication.getInstance().getPlayerEngineInterface();
		Playlist mPlayerlist = mPlayerEngine.getPlaylist();
		GifImageView playingImage = mViewHolder.getView(R.id.gif2);
		TextView songName = mViewHolder.getView(R.id.songName);
		TextView singerName = mViewHolder.getView(R.id.singerName);
		TextView order = mViewHolder.getView(R.id.order);
		/**
		 * 如果当前的音频缓存列表不为空
		 * 表示之前有选择过音频文件进行播放
		 */
		if (mPlayerlist != null) {
			Track mCurrentTrack = mPlayerlist.getSelectedTrack().getTrack();
			// The match is by id rather than by object.
			if (mTrack.getId() == mCurrentTrack.getId()) {
				playingImage.setVisibility(View.VISIBLE);
				songName.setSelected(true);
				singerName.setSelected(true);
				order.setVisibility(View.GONE);
			} else {
				// Rows are recycled, so a row that carried the playing marker must have it cleared
				// here.
				playingImage.setVisibility(View.GONE);
				order.setVisibility(View.VISIBLE);
				songName.setSelected(false);
				singerName.setSelected(false);
			}
		} else {
			playingImage.setVisibility(View.GONE);
		}
	}

}
