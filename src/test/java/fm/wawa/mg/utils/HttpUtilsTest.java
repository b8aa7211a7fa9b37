/*
 * Runs HttpUtils and Util requests against the local server of ServerRule and waits for their
 * answers with ServerRule.await. Answer records what an ICallBack receives and whether it arrived
 * on the main thread, so each test can check both the result and the thread. The tests cover
 * paging through articles, a server that is down, and building a playlist from a musician's
 * tracks.
 */
package fm.wawa.mg.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import fm.wawa.mg.ServerRule;
import fm.wawa.mg.beam.Album;
import fm.wawa.mg.beam.Article;
import fm.wawa.mg.beam.Playlist;
import fm.wawa.mg.beam.Track;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

	@Rule
	public ServerRule server = new ServerRule();

	/**
	 * Records one callback. onResult stores the result and then goes through onError(null), so
	 * done and onMain are set in one place and error stays null on success.
	 */
	static class Answer<T> implements ICallBack<T> {
		T result;
		Throwable error;
		boolean done, onMain;

		@Override
		public void onResult(T result) {
			this.result = result;
			onError(null);
		}

		@Override
		public void onError(Throwable error) {
			this.error = error;
			done = true;
			onMain = Looper.myLooper() == Looper.getMainLooper();
		}
	}

	@Test
	public void aListPagesAndEndsOnAShortPage() {
		Answer<List<Article>> first = new Answer<List<Article>>(), last = new Answer<List<Article>>();
		// Pages 1 and 2, ten per page, for id 543. The first page is full and starts at number 12;
		// the second holds only 2, the last numbered 1. That makes 12 items in all.
		HttpUtils.getArticles(543, 1, 10, first);
		HttpUtils.getArticles(543, 2, 10, last);
		assertTrue(ServerRule.await(() -> first.done && last.done));
		// Both answers must reach their callbacks on the main looper.
		assertTrue(first.onMain && last.onMain);
		assertEquals(10, first.result.size());
		assertEquals(12, first.result.get(0).getNumber());
		assertEquals(2, last.result.size());
		assertEquals(1, last.result.get(1).getNumber());
	}

	@Test
	public void aServerThatIsDownReachesOnError() {
		// Stops the server for this test only; finally starts it again so later tests find it
		// running.
		ServerRule.stop();
		try {
			Answer<List<Album>> answer = new Answer<List<Album>>();
			HttpUtils.getAlbums(1, 10, answer);
			assertTrue(ServerRule.await(() -> answer.done));
			// A server that cannot be reached must still reach onError with a throwable, also on
			// the main thread.
			assertNotNull(answer.error);
			assertTrue(answer.onMain);
		} finally {
			ServerRule.start();
		}
	}

	@Test
	public void createPlayListSelectsTheGivenTrackOfAMusician() {
		final List<List<Track>> got = new ArrayList<List<Track>>();
		// Asks for the tracks of user 7 through the raw response handler. Failures are ignored, so
		// a failing request shows up as await returning false.
		Util.getPlayListByUid(RuntimeEnvironment.getApplication(), 7, new HttpUtils.BaseHttpResponseHandler<List<Track>>() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, List<Track> response) {
				got.add(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, List<Track> errorResponse) {
			}
		});
		assertTrue(ServerRule.await(() -> !got.isEmpty()));
		List<Track> tracks = got.get(0);
		assertEquals(3, tracks.size());
		// Choosing track id 102 among the three selects that entry and keeps all three. Without a
		// track id, the first track, 101, is selected.
		Playlist playlist = Util.createPlayList(tracks, 102, Playlist.PlayListType.MUSICIAN);
		assertEquals(102, playlist.getSelectedTrack().getTrack().getId());
		assertEquals(3, playlist.size());
		assertEquals(101, Util.createPlayList(tracks).getSelectedTrack().getTrack().getId());
	}
}
