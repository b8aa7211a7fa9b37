/*
 * Drives PlayerEngineImpl under Robolectric with a fake MediaPlayer in which every stream lasts 10
 * s. It checks what the engine plays, what its listener hears and which PlayState and
 * MessageNotify events it posts on the default EventBus. Time passes only when idle advances the
 * paused main looper, so every step of playback is run by hand. setUp must run before open. It
 * installs the media info provider, subscribes the test to the bus and sets a listener that writes
 * a short letter code into mHeard.
 */
package fm.wawa.mg.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;

import de.greenrobot.event.EventBus;
import fm.wawa.mg.beam.PlayState;
import fm.wawa.mg.beam.Playlist;
import fm.wawa.mg.beam.Playlist.PlaylistPlaybackMode;
import fm.wawa.mg.beam.PlaylistEntry;
import fm.wawa.mg.beam.Track;
import fm.wawa.mg.download.DownloadManager;
import fm.wawa.mg.utils.MessageNotify;
import fm.wawa.mg.utils.SeekToMode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerEngineTest {

	/**
	 * Every PlayState and MessageNotify posted on the default bus while this test is subscribed,
	 * in order of arrival. It is never cleared, so later checks read only its tail.
	 */
	private List<Object> mEvents = new ArrayList<Object>();

	/**
	 * Every data source the fake MediaPlayer was asked to prepare, in order; the first is the
	 * first track opened.
	 */
	private List<DataSource> mSources = new ArrayList<DataSource>();

	/** What the listener heard: s(tart) p(ause) S(top) c<track id> t<seconds> */
	private StringBuilder mHeard = new StringBuilder();

	private PlayerEngine mEngine;

	@Before
	public void setUp() {
		// MediaInfo(10000, 0) makes each source last 10 000 ms and prepare with no delay, so a
		// three-track list runs 30 s.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			mSources.add(ds);
			return new ShadowMediaPlayer.MediaInfo(10000, 0);
		});
		// Subscribes only the onEvent methods for these two types. tearDown must undo this: the
		// default bus outlives this instance and would keep posting to it.
		EventBus.getDefault().register(this, "onEvent", PlayState.class, MessageNotify.class);
		mEngine = new PlayerEngineImpl(new DownloadManager(RuntimeEnvironment.getApplication()));
		mEngine.setListener(new PlayerEngineListener() {
			public boolean onTrackStart() { mHeard.append('s'); return true; }
			public void onTrackChanged(PlaylistEntry e) { mHeard.append("c" + e.getTrack().getId()); }
			public void onTrackProgress(int seconds) { mHeard.append("t" + seconds); }
			public void onTrackBuffering(int progress) {}
			public void onTrackStop() { mHeard.append('S'); }
			public void onTrackPause() { mHeard.append('p'); }
			// A stream error writes E. heardOver50s does not strip E, so any error fails the mode
			// checks.
			public void onTrackStreamError() { mHeard.append('E'); }
		});
	}

	@After
	public void tearDown() {
		EventBus.getDefault().unregister(this);
	}

	public void onEvent(PlayState state) {
		mEvents.add(state);
	}

	public void onEvent(MessageNotify notify) {
		mEvents.add(notify);
	}

	/**
	 * Opens tracks 1 to 3, each with its own URL, then sets the mode after openPlaylist and before
	 * play. It returns the playlist so a test can read which entry the engine has selected.
	 */
	private Playlist open(PlaylistPlaybackMode mode) {
		Playlist playlist = new Playlist();
		for (int id = 1; id <= 3; id++) {
			Track track = new Track();
			track.setId(id);
			track.setStream("http://music.example/" + id + ".mp3");
			playlist.addTrack(track, null);
		}
		mEngine.openPlaylist(playlist);
		mEngine.setPlaybackMode(mode);
		mEngine.play();
		return playlist;
	}

	/**
	 * Runs the main looper's tasks that fall due within ms of fake time; idle(0) runs only what is
	 * due now.
	 */
	private static void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Sends the seek button one touch of the given action, with a null view, at time 0 and
	 * position 0,0.
	 */
	private static void touch(OnSeekToListenerImp button, int action) {
		button.onTouch(null, MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	@Test
	public void playsPausesGoesOnAndSeeks() {
		Playlist playlist = open(PlaylistPlaybackMode.NORMAL);
		assertEquals(DataSource.toDataSource("http://music.example/1.mp3"), mSources.get(0));
		idle(1000);
		assertTrue(mEngine.isPlaying());
		mEngine.pause();
		assertFalse(mEngine.isPlaying());
		mEngine.play();
		assertTrue(mEngine.isPlaying());
		// Reads as: c1 track 1 selected, s started, t1 one second of progress, p paused, s started
		// again.
		assertEquals("c1st1ps", mHeard.toString());
		assertEquals(List.of(MessageNotify.TRACK_CHANGE, PlayState.PLAY, PlayState.PAUSE, PlayState.PLAY), mEvents);

		// A press and release with no time between them skips to the next track.
		OnSeekToListenerImp next = new OnSeekToListenerImp(null, mEngine, SeekToMode.EForward);
		touch(next, MotionEvent.ACTION_DOWN);
		touch(next, MotionEvent.ACTION_UP);
		idle(0);
		assertEquals(2, playlist.getSelectedTrack().getTrack().getId());
		// Cleared so that only the held press is checked, not the codes from the skip.
		mHeard.setLength(0);
		touch(next, MotionEvent.ACTION_DOWN);
		// Held for 1 s of looper time, the button seeks within track 2 instead of skipping. The
		// track stays 2, and the only code heard is one progress report at 7 s.
		idle(1000);
		touch(next, MotionEvent.ACTION_UP);
		assertEquals(2, playlist.getSelectedTrack().getTrack().getId());
		assertEquals("t7", mHeard.toString());
	}

	@Test
	public void goesOnByThePlaybackMode() {
		// With 10 s tracks, 49 s covers track starts at 0, 10, 20, 30 and 40 s. NORMAL plays three
		// tracks and stops, REPEAT wraps back to track 1 for five changes, and SINGLE_REPEAT
		// replays track 1 five times.
		assertEquals("c1c2c3S", heardOver50s(PlaylistPlaybackMode.NORMAL));
		assertEquals(PlayState.STOP, mEvents.get(mEvents.size() - 1));
		assertEquals("c1c2c3c1c2", heardOver50s(PlaylistPlaybackMode.REPEAT));
		assertEquals("c1c1c1c1c1", heardOver50s(PlaylistPlaybackMode.SINGLE_REPEAT));
		String shuffled = heardOver50s(PlaylistPlaybackMode.SHUFFLE);
		// Shuffle starts at track 1 and may then play one or two other tracks, the third unlike
		// the second. It must end with a stop and must never return to track 1. Each id is one
		// digit, which the single-character group relies on.
		assertTrue(shuffled, shuffled.matches("c1(c(.)(c(?!\\2).)?)?S") && !shuffled.matches(".*c1.*c1.*"));
		// Shuffle with repeat makes five changes in 49 s and never stops; the order of tracks is
		// not checked.
		assertTrue(heardOver50s(PlaylistPlaybackMode.SHUFFLE_AND_REPEAT).matches("(c\\d){5}"));
	}

	/** Plays a list of three 10 s tracks by the mode for 50 s: the tracks changed to and stops. */
	private String heardOver50s(PlaylistPlaybackMode mode) {
		// Only mHeard is cleared. mEvents and the engine carry over between modes, and open gives
		// the engine a new playlist.
		mHeard.setLength(0);
		open(mode);
		idle(49000);
		mEngine.pause();
		// Drops s, p, and t with its seconds, keeping c<id>, S and E. The pause just above adds a
		// p, which is dropped here.
		return mHeard.toString().replaceAll("[stp]\\d*", "");
	}
}
