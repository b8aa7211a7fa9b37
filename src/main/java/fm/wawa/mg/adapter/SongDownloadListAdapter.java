/*
 * Shows rows for three item kinds: a DownloadJob with a progress ring, an Album with the first
 * line of its description, and an Article with its description. The remove flag, set through
 * setRemove, shows a delete icon on each row; pressing it deletes the job through DownloadManager
 * and drops the row from the data list. DownloadJob and Album rows are highlighted when they match
 * the player's selected track or album.
 */
package fm.wawa.mg.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import fm.wawa.mg.MgApplication;
import fm.wawa.mg.R;
import fm.wawa.mg.beam.Album;
import fm.wawa.mg.beam.Article;
import fm.wawa.mg.beam.Playlist;
import fm.wawa.mg.beam.Track;
import fm.wawa.mg.download.DownloadJob;
import fm.wawa.mg.download.DownloadManager;
import fm.wawa.mg.widget.RoundProgressBar;

import java.util.List;

public class SongDownloadListAdapter<T> extends CommonAdapter<T> {

	/**
	 * Overwritten on every bind, so these refer to the row bound last; bindData uses them right
	 * away.
	 */
	private TextView songName;
	private TextView singer;

	/**
	 * Read only while a row binds, so a change shows once the rows are bound again.
	 */
	private boolean remove;

	public SongDownloadListAdapter(Context mContext, List<T> mData) {
		super(mContext, R.layout.list_track_item, mData);
	}

	@Override
	public void bindData(ViewHolder mViewHolder, final int position) {
		TextView order = mViewHolder.getView(R.id.order);
		songName = mViewHolder.getView(R.id.songName);
		singer = mViewHolder.getView(R.id.singerName);
		RoundProgressBar progress = mViewHolder.getView(R.id.progress);
		final T item = getItem(position);
		if (item instanceof DownloadJob) {
			DownloadJob downloadJob = (DownloadJob) item;
			songName.setText(downloadJob.getPlaylistEntry().getTrack()
					.getName());
			singer.setText(downloadJob.getPlaylistEntry().getTrack()
					.getAutor());
			order.setText((position + 1) + "");
			progress.setVisibility(View.VISIBLE);
			progress.setProgress(downloadJob.getProgress());
			// A finished download at 100 hides the ring; any lower value keeps it visible.
			if (downloadJob.getProgress() == 100) {
				progress.setVisibility(View.GONE);
			} else {
				progress.setVisibility(View.VISIBLE);
			}
			Playlist playlist = MgApplication.getInstance()
					.getPlayerEngineInterface().getPlaylist();
			if (playlist != null) {
				Track track = playlist.getSelectedTrack().getTrack();
				// Compared with ==, so only the very Track object held by the player's playlist
				// entry is highlighted.
				if (track == downloadJob.getPlaylistEntry().getTrack()) {
					songName.setSelected(true);
					singer.setSelected(true);
				} else {
					songName.setSelected(false);
					singer.setSelected(false);
				}

			}

		} else if (item instanceof Album) {
			Album downloadAlbum = (Album) item;
			songName.setText(downloadAlbum.getName());
			// Shows the first line of the description: "Live set\nrecorded" shows "Live set".
			singer.setText(downloadAlbum.getDesc().split("\\n")[0]);
			order.setText(downloadAlbum.getNum() + "");
			progress.setVisibility(View.GONE);

			Playlist playlist = MgApplication.getInstance()
					.getPlayerEngineInterface().getPlaylist();
			if (playlist != null) {
				Album album = playlist.getSelectedTrack().getAlbum();
				// Albums are matched by their num.
				if (album.getNum() == downloadAlbum.getNum()) {
					songName.setSelected(true);
					singer.setSelected(true);
				} else {
					songName.setSelected(false);
					singer.setSelected(false);
				}

			}
		} else if (item instanceof Article) {
			Article article = (Article) item;
			songName.setText(article.getTitle());
			singer.setText(article.getDescription());
			order.setText(article.getNumber() + "");
		}
		ImageView deleteSong = mViewHolder.getView(R.id.deleteSong);
		deleteSong.setVisibility(remove ? View.VISIBLE : View.GONE);
		deleteSong.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DownloadManager downloadManager = MgApplication.getInstance()
						.getDownloadManager();
				downloadManager.deleteDownload((DownloadJob) item);
				// item and position are the values from this bind; notifyDataSetChanged then
				// rebinds the remaining rows with their shifted positions.
				mData.remove(position);
				notifyDataSetChanged();
			}
		});

	}

	public boolean isRemove() {
		return remove;
	}

	public void setRemove(boolean remove) {
		this.remove = remove;
	}

}
