/*
 * Maps a job to and from ContentValues for the downloads table with one Gson instance. build finds
 * columns by name, so column order in the table does not matter. The track id column is the
 * table's key.
 */
package fm.wawa.mg.download;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;

import fm.wawa.mg.beam.Album;
import fm.wawa.mg.beam.PlaylistEntry;
import fm.wawa.mg.beam.Track;
import fm.wawa.mg.db.DatabaseBuilder;

/**
 * A download job as a row of the downloads table: the track and its album as JSON, the file and
 * the progress.
 */
public class DownloadJobBuilder extends DatabaseBuilder<DownloadJob> {

	public static final String TRACK_ID = "track_id";

	public static final String TRACK = "track";

	public static final String ALBUM = "album";

	public static final String PATH = "path";

	public static final String PROGRESS = "progress";

	private Gson mGson = new Gson();

	@Override
	public DownloadJob build(Cursor cursor) {
		PlaylistEntry entry = new PlaylistEntry();
		// Track and album are rebuilt from JSON, so their field names must stay what Gson wrote.
		entry.setTrack(mGson.fromJson(cursor.getString(cursor.getColumnIndex(TRACK)), Track.class));
		entry.setAlbum(mGson.fromJson(cursor.getString(cursor.getColumnIndex(ALBUM)), Album.class));
		return new DownloadJob(entry, cursor.getString(cursor.getColumnIndex(PATH)),
				cursor.getInt(cursor.getColumnIndex(PROGRESS)));
	}

	@Override
	public ContentValues deconstruct(DownloadJob job) {
		ContentValues values = new ContentValues();
		// The track id is stored apart from the JSON so rows can be found, updated and deleted by
		// it.
		values.put(TRACK_ID, job.getPlaylistEntry().getTrack().getId());
		values.put(TRACK, mGson.toJson(job.getPlaylistEntry().getTrack()));
		values.put(ALBUM, mGson.toJson(job.getPlaylistEntry().getAlbum()));
		values.put(PATH, job.getPath());
		// The progress at the time of writing is stored; saveFinished later sets it to 100.
		values.put(PROGRESS, job.getProgress());
		return values;
	}
}
