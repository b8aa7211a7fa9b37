/*
 * Exercises PlayerActivity against the application-wide PlayerEngine and the local server. open
 * loads the album list, fills a playlist from one album and starts playback before the activity is
 * built. The tests then drive play, pause, next, the playlist dialog, the pager's web pages and
 * their JavaScript bridge, lyrics, every share target and downloading. ShadowMediaPlayer reports
 * every source as 180000 ms long and records each data source it is given, so a test can tell
 * whether a track was played from a file. The server counts requests by name, and awaitCount turns
 * those counts into exact-once assertions.
 */
package fm.wawa.mg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import fm.wawa.mg.MgApplication;
import fm.wawa.mg.R;
import fm.wawa.mg.ServerRule;
import fm.wawa.mg.beam.Album;
import fm.wawa.mg.beam.Playlist;
import fm.wawa.mg.beam.Track;
import fm.wawa.mg.download.DownloadJob;
import fm.wawa.mg.media.PlayerEngine;
import fm.wawa.mg.utils.HttpUtils;
import fm.wawa.mg.utils.ICallBack;
import fm.wawa.mg.widget.PullRefreshWebView;
import fm.wawa.mg.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	@Rule
	public ServerRule server = new ServerRule();

	/**
	 * Every data source the media player was asked about, in order; the download test checks the
	 * last one.
	 */
	private List<DataSource> mSources = new ArrayList<DataSource>();

	private PlayerEngine mEngine;

	/**
	 * Set only by open, so every test must call open or tearDown throws on null.
	 */
	private ActivityController<PlayerActivity> mController;

	private PlayerActivity mPlayer;

	@Before
	public void setUp() {
		// Each source gets a duration of 180000 ms and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			mSources.add(ds);
			return new ShadowMediaPlayer.MediaInfo(180000, 0);
		});
		mEngine = MgApplication.getInstance().getPlayerEngineInterface();
		// frames of the spinning cover must not move the clock on
		ShadowChoreographer.setFrameDelay(Duration.ZERO);
	}

	@After
	public void tearDown() {
		mController.pause().stop().destroy();
	}

	/** Plays the tracks of the server's album i, as its album page does, and opens the player. */
	private void open(int i) {
		final List<Album> albums = new ArrayList<Album>();
		// Loads one page of ten albums and waits until the list is non-empty; an error leaves it
		// empty and the await fails.
		HttpUtils.getAlbums(1, 10, new ICallBack<List<Album>>() {
			public void onResult(List<Album> result) { albums.addAll(result); }
			public void onError(Throwable error) {}
		});
		assertTrue(ServerRule.await(() -> !albums.isEmpty()));
		Playlist playlist = new Playlist();
		playlist.setName(albums.get(i).getName());
		// Each track is added with album i as its album, and playback starts before the activity
		// exists, so the screen opens on a track already playing.
		for (Track track : albums.get(i).getTracks()) playlist.addTrack(track, albums.get(i));
		mEngine.openPlaylist(playlist);
		mEngine.play();
		mController = Robolectric.buildActivity(PlayerActivity.class).setup();
		mPlayer = mController.get();
		// Lets the activity's first posted updates run before the test reads its views.
		idle(100);
	}

	private static void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private int playing() {
		return mEngine.getPlaylist().getSelectedTrack().getTrack().getId();
	}

	private String text(int id) {
		return ((TextView) mPlayer.findViewById(id)).getText().toString();
	}

	private int progress() {
		// Reads the progress view's private mProgress field, the bar's raw value.
		return ReflectionHelpers.getField(mPlayer.findViewById(R.id.progress), "mProgress");
	}

	private static void touch(View v, int action) {
		// Sends one event at (0,0) with the given action; down and up are separate calls so a test
		// can hold the button between them.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	private Intent started() {
		// Pops the next activity the application started, or null.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static void awaitCount(String name, int was) {
		// Waits until the server's count for name is exactly one above was; a second request would
		// overshoot it and the wait would time out.
		assertTrue(name, ServerRule.await(() -> ServerRule.count(name) == was + 1));
	}

	@Test
	public void playPausesAndResumesAndPlaylistRowPlays() {
		open(0);
		assertTrue(mEngine.isPlaying());
		assertEquals("海风", text(R.id.trackName));
		View play = mPlayer.findViewById(R.id.player_btn_player);
		play.performClick();
		assertFalse(mEngine.isPlaying());
		play.performClick();
		assertTrue(mEngine.isPlaying());
		idle(35000);
		// After 35 s of play the bar reads 35 * 100 / 175, integer 20.
		assertEquals(35 * 100 / 175, progress());

		View next = mPlayer.findViewById(R.id.player_btn_next);
		// A quick press and release of next moves on to track 106.
		touch(next, MotionEvent.ACTION_DOWN);
		touch(next, MotionEvent.ACTION_UP);
		idle(0);
		assertEquals(106, playing());
		assertEquals("旧信", text(R.id.trackName));
		// Holding next for 2 s moves forward within the same track instead of skipping. Plain play
		// for those 3 s would only give 3 * 100 / 175 = 1, so progress above 5 shows the seek.
		touch(next, MotionEvent.ACTION_DOWN);
		idle(2000);
		touch(next, MotionEvent.ACTION_UP);
		idle(1000);
		assertEquals(106, playing());
		assertTrue(progress() > 5);

		mPlayer.findViewById(R.id.playList).performClick();
		Dialog list = ShadowDialog.getLatestDialog();
		// Row 2 of the playlist dialog plays 星河 at once.
		shadowOf((ListView) list.findViewById(R.id.listView)).performItemClick(2);
		idle(0);
		assertEquals("星河", text(R.id.trackName));
		assertTrue(mEngine.isPlaying());
		View mode = list.findViewById(R.id.titleRightImg);
		StringBuilder modes = new StringBuilder();
		// Each tap on the dialog's title image advances the mode and toasts its name. Three taps
		// give SHUFFLE, SINGLE_REPEAT and then NORMAL, the mode the list started in.
		for (int i = 0; i < 3; i++) {
			mode.performClick();
			modes.append(mEngine.getPlaybackMode()).append(ShadowToast.getTextOfLatestToast());
		}
		assertEquals("SHUFFLE随机播放SINGLE_REPEAT单曲播放NORMAL顺序播放", modes.toString());
	}

	/** The bridge object of the web page at pager position pos. */
	private WebView web(int pos) {
		// Looks the page up by the tag FragmentPagerAdapter gives it, android:switcher:<pager
		// id>:<position>, so the adapter must already have created that page.
		PlayerFragment page = (PlayerFragment) mPlayer.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + pos);
		return ((PullRefreshWebView) page.getView().findViewById(R.id.webview)).getRefreshableView();
	}

	private PlayerFragment.JavaScriptInterface bridge(int pos) {
		// The page registers its bridge under the name javaObject.
		return (PlayerFragment.JavaScriptInterface) shadowOf(web(pos)).getJavascriptInterface("javaObject");
	}

	private void turnTo(int pos) {
		((ViewPager) mPlayer.findViewById(R.id.viewPager)).setCurrentItem(pos);
		// idle(0) lets the fragments of the newly selected page attach before the test reads them.
		idle(0);
	}

	@Test
	public void pagesCountViewsOnceLoadedAndTheirBridgeActs() {
		open(0);
		// Baselines; the server counts notice views and advert views under separate names.
		int views = ServerRule.count("noticecount_0"), ads = ServerRule.count("advertcount_0");
		// Pages are turned to before they report onLoad and again after. The notice count rises by
		// exactly one, so only a view of an already loaded page is counted.
		turnTo(0);
		turnTo(1);
		bridge(0).onLoad("31", "1");
		bridge(2).onLoad("32", "2");
		idle(0);
		turnTo(0);
		awaitCount("noticecount_0", views);
		turnTo(2);
		awaitCount("advertcount_0", ads);
		assertEquals(views + 1, ServerRule.count("noticecount_0"));

		int clicks = ServerRule.count("noticecount_1"), adClicks = ServerRule.count("advertcount_1");
		// A notice with id 0 starts nothing and is not counted, so the next started intent and the
		// single count both belong to the notice with a real id.
		bridge(0).onSkinNotice("5", "http://music.example/webview/none.html", "1", "0");
		bridge(0).onSkinNotice("5", "http://music.example/webview/notice.html", "1", "31");
		idle(0);
		awaitCount("noticecount_1", clicks);
		assertEquals("http://music.example/webview/notice.html", started().getStringExtra("url"));
		// An advert click is counted once under its own name, leaves the notice count unchanged
		// and opens with its title.
		bridge(2).onSkinAdvert("http://music.example/webview/advert.html", "2", "32");
		idle(0);
		awaitCount("advertcount_1", adClicks);
		assertEquals(clicks + 1, ServerRule.count("noticecount_1"));
		assertEquals("壹品", started().getStringExtra("title"));
		// Enlarging a picture opens GalleryActivity.
		bridge(2).onEnlargePic("http://music.example:9090/img/e57373.png");
		assertEquals(GalleryActivity.class.getName(), started().getComponent().getClassName());
		// a link to another site opens outside, away from the bridge
		assertFalse(shadowOf(web(0)).getWebViewClient().shouldOverrideUrlLoading(web(0), "http://music.example/webview/a.html"));
		assertTrue(shadowOf(web(0)).getWebViewClient().shouldOverrideUrlLoading(web(0), "http://elsewhere.example/a.html"));
		assertEquals(Intent.ACTION_VIEW, started().getAction());
		// Closing from the bridge finishes the player.
		bridge(2).onClosePlayer();
		assertTrue(mPlayer.isFinishing());
	}

	@Test
	public void lyricsEntryShowsOnlyForTracksWithLyrics() throws Exception {
		open(1);
		View entry = mPlayer.findViewById(R.id.songLyric);
		// The first track of album 1 has no lyrics, so the entry ends hidden.
		assertTrue(ServerRule.await(() -> entry.getVisibility() == View.GONE));
		// the page asks for the first track's lyrics twice (created, resumed): both answers first
		Thread.sleep(500);
		idle(0);
		// The next track has lyrics, so the entry appears once its answer arrives.
		touch(mPlayer.findViewById(R.id.player_btn_next), MotionEvent.ACTION_DOWN);
		touch(mPlayer.findViewById(R.id.player_btn_next), MotionEvent.ACTION_UP);
		assertTrue(ServerRule.await(() -> entry.getVisibility() == View.VISIBLE));
		entry.performClick();
		Dialog lyric = ShadowDialog.getLatestDialog();
		assertEquals("海风吹过来\n带着远方的盐", ((TextView) lyric.findViewById(R.id.songDlgLyric)).getText().toString());
		assertEquals("— 青禾 —", ((TextView) lyric.findViewById(R.id.singerName)).getText().toString());
		// A tap on the lyric text closes the dialog.
		lyric.findViewById(R.id.songDlgLyric).performClick();
		assertFalse(lyric.isShowing());
	}

	/** Opens the share dialog of the player and taps one of its targets. */
	private Intent share(int target) {
		mPlayer.findViewById(R.id.playerShare).performClick();
		ShadowDialog.getLatestDialog().findViewById(target).performClick();
		// peekNextStartedActivity leaves the intent queued, so started() then pops that same
		// intent.
		assertTrue(ServerRule.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
		return started();
	}

	@Test
	public void eachShareEndsInItsAnswerAndIsCounted() {
		open(0);
		// Moves to the second track, which the weibo text below names.
		touch(mPlayer.findViewById(R.id.player_btn_next), MotionEvent.ACTION_DOWN);
		touch(mPlayer.findViewById(R.id.player_btn_next), MotionEvent.ACTION_UP);
		idle(0);
		// Each WeChat target hands its intent to WXEntryActivity, which toasts success; the server
		// records one share each.
		for (int target : new int[] { R.id.share_to_wechat, R.id.share_to_moment }) {
			int shares = ServerRule.count("statShare");
			Robolectric.buildActivity(WXEntryActivity.class, share(target)).setup();
			assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
			awaitCount("statShare", shares);
		}
		int shares = ServerRule.count("statShare");
		// The QQ share toasts and finishes only after the looper runs.
		Activity qq = Robolectric.buildActivity(QQShareActivity.class, share(R.id.share_to_qq)).setup().get();
		idle(0);
		assertTrue(ShadowToast.showedToast("分享成功！") && qq.isFinishing());
		awaitCount("statShare", shares);

		// Weibo goes through WBAuthActivity and then WBShareActivity. awaitCount with shares + 1
		// expects two more than the baseline taken before QQ, that share and this one.
		Activity auth = Robolectric.buildActivity(WBAuthActivity.class, share(R.id.share_to_weibo)).setup().get();
		idle(0);
		Activity weibo = Robolectric.buildActivity(WBShareActivity.class, started()).setup().get();
		assertTrue(((TextView) weibo.findViewById(R.id.shareContent)).getText().toString().startsWith("分享青禾的《旧信》"));
		weibo.findViewById(R.id.sharedWBSure).performClick();
		idle(0);
		assertEquals("分享完成", ShadowToast.getTextOfLatestToast());
		awaitCount("statShare", shares + 1);
		assertTrue(auth.isFinishing() && weibo.isFinishing());
	}

	@Test
	public void downloadIsQueuedFinishedListedAndPlayedFromTheFile() {
		open(0);
		mPlayer.findViewById(R.id.playList).performClick();
		// Row 1 is track 106, the track then downloaded.
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).performItemClick(1);
		idle(0);
		mPlayer.findViewById(R.id.playerDownLoad).performClick();
		// The download is queued, its first job is that track, and the job runs until progress
		// 100.
		assertEquals("已加入缓存队列", ShadowToast.getTextOfLatestToast());
		List<DownloadJob> jobs = MgApplication.getInstance().getDownloadManager().getAllDownloads();
		assertEquals(106, jobs.get(0).getPlaylistEntry().getTrack().getId());
		assertTrue(ServerRule.await(() -> jobs.get(0).getProgress() == 100));

		mPlayer.findViewById(R.id.playList).performClick();
		// Playing row 0 and then row 1 again makes the engine set up 106 anew. Its last data
		// source is the downloaded file's path, so a finished download plays from disk.
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).performItemClick(0);
		mPlayer.findViewById(R.id.playList).performClick();
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).performItemClick(1);
		idle(0);
		assertTrue(mEngine.isPlaying());
		assertEquals(DataSource.toDataSource(jobs.get(0).getPath()), mSources.get(mSources.size() - 1));
	}
}
