/*
 * Checks which track Playlist selects and how selectNext moves in each playback mode. Each list
 * holds bare tracks whose ids equal their positions, so an id read back is also an index.
 */
package fm.wawa.mg.beam;

import static fm.wawa.mg.beam.Playlist.PlaylistPlaybackMode.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class PlaylistTest {

	private static Playlist list(Playlist.PlaylistPlaybackMode mode, int size) {
		Playlist playlist = new Playlist();
		playlist.setPlaylistPlaybackMode(mode);
		for (int i = 0; i < size; i++) {
			Track track = new Track();
			track.setId(i);
			playlist.addTrack(track, null);
		}
		return playlist;
	}

	private static int selected(Playlist playlist) {
		return playlist.getSelectedTrack().getTrack().getId();
	}

	@Test
	public void selectionAndTheOrderOfEachMode() {
		// An empty playlist has no selection at all.
		assertEquals(null, new Playlist().getSelectedTrack());
		Playlist normal = list(NORMAL, 3);
		assertEquals(0, selected(normal));
		normal.select(1);
		// An index past the end is ignored: with three tracks, select(5) leaves 1 selected.
		normal.select(5);
		assertEquals(1, selected(normal));
		assertTrue(normal.selectNext(true));
		assertEquals(2, selected(normal));
		// In NORMAL mode the last track has no successor, so the result is false.
		assertFalse(normal.selectNext(true));

		Playlist repeat = list(REPEAT, 3);
		repeat.select(2);
		assertTrue(repeat.selectNext(true));
		// REPEAT wraps from the last index, 2, back to 0.
		assertEquals(0, selected(repeat));

		Playlist single = list(SINGLE_REPEAT, 3);
		// SINGLE_REPEAT stays on the track when the argument is true and moves on when it is
		// false.
		assertTrue(single.selectNext(true));
		assertEquals(0, selected(single));
		assertTrue(single.selectNext(false));
		assertEquals(1, selected(single));

		Playlist shuffle = list(SHUFFLE, 5);
		Set<Integer> seen = new HashSet<Integer>();
		seen.add(selected(shuffle));
		// SHUFFLE visits each of the five tracks exactly once, then returns false.
		while (shuffle.selectNext(true)) {
			assertTrue(seen.add(selected(shuffle)));
		}

		Playlist loop = list(SHUFFLE_AND_REPEAT, 5);
		seen.clear();
		// SHUFFLE_AND_REPEAT never runs out. Ten steps over five tracks reach all five.
		for (int i = 0; i < 10; i++) {
			assertTrue(loop.selectNext(true));
			seen.add(selected(loop));
		}
		assertEquals(5, seen.size());
	}
}
