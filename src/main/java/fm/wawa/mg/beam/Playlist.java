/*
 * Entries stay in insertion order in mEntries, and mOrder holds a permutation of their indexes as
 * the play order. mSelected always indexes mEntries, never mOrder. Adding an entry appends its
 * index and reshuffles in the shuffle modes; the first entry added becomes selected. selectNext
 * finds the selected index inside mOrder and steps one on. The remaining fields are labels that
 * callers set and read.
 */
package fm.wawa.mg.beam;

import java.util.ArrayList;
import java.util.Collections;

/**
 * An ordered list of entries with a selected index and a playback mode that decides which entry
 * follows the selected one.
 */
public class Playlist {

	public enum PlaylistPlaybackMode {
		NORMAL, SHUFFLE, SINGLE_REPEAT, REPEAT, SHUFFLE_AND_REPEAT
	}

	public enum PlayListType {
		MUSICIAN
	}

	private ArrayList<PlaylistEntry> mEntries = new ArrayList<PlaylistEntry>();

	/** The play order: indexes into mEntries, shuffled in the shuffle modes. */
	private ArrayList<Integer> mOrder = new ArrayList<Integer>();

	/**
	 * -1 means nothing is selected. This holds only while the list is empty, because the first add
	 * sets it to 0.
	 */
	private int mSelected = -1;

	private PlaylistPlaybackMode mPlaybackMode = PlaylistPlaybackMode.NORMAL;

	private PlayListType mType;

	private Album mAlbum;

	private String mName;

	private String mTypeName;

	private String mMeetName;

	private String mPlayCount;

	public void addTrack(Track track, Album album) {
		PlaylistEntry entry = new PlaylistEntry();
		entry.setTrack(track);
		entry.setAlbum(album);
		addPlaylistEntry(entry);
	}

	public void addPlaylistEntry(PlaylistEntry entry) {
		mEntries.add(entry);
		// The new index is the list size after the add; for example, the third entry gets 2.
		mOrder.add(mEntries.size() - 1);
		if (isShuffle()) {
			// The whole order is reshuffled, so entries already listed change their play-order
			// position too.
			Collections.shuffle(mOrder);
		}
		if (mSelected < 0) {
			mSelected = 0;
		}
	}

	public void select(int index) {
		// Indexes out of range are ignored and the current selection stays. The index is a
		// position in mEntries (the row shown), not a play-order position.
		if (index >= 0 && index < mEntries.size()) {
			mSelected = index;
		}
	}

	public PlaylistEntry getSelectedTrack() {
		return mSelected < 0 ? null : mEntries.get(mSelected);
	}

	/**
	 * Moves the selection to the entry that follows by the playback mode. A track that ends by
	 * itself (auto) repeats in SINGLE_REPEAT; a user's next goes on. Returns false when the list
	 * is at its end and the mode does not wrap.
	 */
	public boolean selectNext(boolean auto) {
		if (mEntries.isEmpty()) {
			return false;
		}
		// The selection is left unchanged, so the same track plays again.
		if (auto && mPlaybackMode == PlaylistPlaybackMode.SINGLE_REPEAT) {
			return true;
		}
		// Example: with order [2,0,1] and entry 0 selected, indexOf gives 1, so pos is 2 and entry
		// 1 becomes selected.
		int pos = mOrder.indexOf(mSelected) + 1;
		if (pos >= mOrder.size()) {
			// At the end of the order, NORMAL and SHUFFLE stop. REPEAT, and SINGLE_REPEAT on a
			// user's next, restart at play-order position 0. SHUFFLE_AND_REPEAT first draws a new
			// order.
			if (mPlaybackMode == PlaylistPlaybackMode.NORMAL || mPlaybackMode == PlaylistPlaybackMode.SHUFFLE) {
				return false;
			}
			if (mPlaybackMode == PlaylistPlaybackMode.SHUFFLE_AND_REPEAT) {
				Collections.shuffle(mOrder);
			}
			pos = 0;
		}
		mSelected = mOrder.get(pos);
		return true;
	}

	private boolean isShuffle() {
		return mPlaybackMode == PlaylistPlaybackMode.SHUFFLE
				|| mPlaybackMode == PlaylistPlaybackMode.SHUFFLE_AND_REPEAT;
	}

	public PlaylistPlaybackMode getPlaylistPlaybackMode() {
		return mPlaybackMode;
	}

	public void setPlaylistPlaybackMode(PlaylistPlaybackMode mode) {
		mPlaybackMode = mode;
		// Sorting restores insertion order before the optional shuffle, so leaving a shuffle mode
		// returns the list to its own order.
		Collections.sort(mOrder);
		if (isShuffle()) {
			Collections.shuffle(mOrder);
		}
	}

	public int size() {
		return mEntries.size();
	}

	public boolean isEmpty() {
		return mEntries.isEmpty();
	}

	/**
	 * Returns a new array on each call; the entry objects themselves are shared.
	 */
	public PlaylistEntry[] getAllTracks() {
		return mEntries.toArray(new PlaylistEntry[mEntries.size()]);
	}

	public Album getAlbum() {
		return mAlbum;
	}

	public void setAlbum(Album album) {
		mAlbum = album;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getTypeName() {
		return mTypeName;
	}

	public void setTypeName(String typeName) {
		mTypeName = typeName;
	}

	public String getMeetName() {
		return mMeetName;
	}

	public void setMeetName(String meetName) {
		mMeetName = meetName;
	}

	/**
	 * Reads the same field as getName.
	 */
	public String getPlayListName() {
		return mName;
	}

	/** How many have listened to the album the list was made from, when it counts them. */
	public String getListenCount() {
		// Gives null when there is no album or its count is zero or less; a count of 12 gives
		// "12".
		return mAlbum == null || mAlbum.getPlayCount() <= 0 ? null : mAlbum.getPlayCount() + "";
	}

	public String getPlayCount() {
		return mPlayCount;
	}

	public void setPlayCount(String playCount) {
		mPlayCount = playCount;
	}

	public String getTrackCount() {
		// For example, 5 entries give "共5首".
		return "共" + mEntries.size() + "首";
	}

	public PlayListType getType() {
		return mType;
	}

	public void setType(PlayListType type) {
		mType = type;
	}
}
