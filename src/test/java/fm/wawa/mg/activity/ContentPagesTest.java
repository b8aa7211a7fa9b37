/*
 * Robolectric tests that walk the content pages against the content server: album and meet pages
 * with playback and sharing, the directory of all content with paging and picks, the reload and
 * failure handling of the list dialogs, and the downloads dialog. Every test starts at
 * SplashActivity and opens the MainActivity it launches. Each activity a test opens goes into
 * mOpen, so tearDown can finish and destroy it. Share reports are proved by reading the server's
 * statistic counters.
 */
package fm.wawa.mg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import fm.wawa.mg.MgApplication;
import fm.wawa.mg.R;
import fm.wawa.mg.ServerRule;
import fm.wawa.mg.beam.Album;
import fm.wawa.mg.beam.PlaylistEntry;
import fm.wawa.mg.beam.PushMsg;
import fm.wawa.mg.dialog.MyCustomDialog;
import fm.wawa.mg.download.DownloadManager;
import fm.wawa.mg.media.PlayerEngine;
import fm.wawa.mg.utils.HttpUtils;
import fm.wawa.mg.utils.ICallBack;
import fm.wawa.mg.wxapi.WXEntryActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContentPagesTest {

	@Rule
	public ServerRule server = new ServerRule();

	/**
	 * Controllers in opening order; tearDown walks them in that same order.
	 */
	private final List<ActivityController<?>> mOpen = new ArrayList<ActivityController<?>>();

	private MainActivity mMain;

	@Before
	public void setUp() throws Exception {
		// Every media source reports a length of 180000 ms and no preparation delay, so the player
		// engine can start playing at once.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(180000, 0));
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The splash finishes only after its startup work, so the intent it started is read once
		// it is finishing.
		assertTrue(ServerRule.await(splash::isFinishing));
		mMain = open(MainActivity.class, shadowOf(splash).getNextStartedActivity());
	}

	@After
	public void tearDown() {
		for (ActivityController<?> controller : mOpen) {
			// Finishing first means the activity is already finishing when its lifecycle runs
			// down.
			controller.get().finish();
			controller.pause().stop().destroy();
		}
	}

	private <A extends Activity> A open(Class<A> type, Intent intent) {
		ActivityController<A> controller = Robolectric.buildActivity(type, intent).setup();
		mOpen.add(controller);
		return controller.get();
	}

	private static Intent next() {
		// a WeChat share sends from its own thread
		assertTrue(ServerRule.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static PlayerEngine engine() {
		return MgApplication.getInstance().getPlayerEngineInterface();
	}

	private static long playing() {
		return engine().getPlaylist().getSelectedTrack().getTrack().getId();
	}

	/** Sets the network (null: none) and answers the one it had. */
	private static NetworkInfo network(NetworkInfo info) {
		ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returning the old value lets a test restore the network after running with null; null
		// makes NetWorkHelper.isNetworkAvailable report offline.
		NetworkInfo had = net.getActiveNetworkInfo();
		shadowOf(net).setActiveNetworkInfo(info);
		return had;
	}

	@SuppressWarnings("unchecked")
	private static <F extends Fragment> F find(List<Fragment> fragments, Class<F> type, int titleId, String title) {
		for (Fragment f : fragments) {
			// The first fragment of the type that has a view wins. When a title is given, it must
			// equal the text of the titleId view inside the fragment; callers pass 0 as titleId
			// when title is null.
			if (type.isInstance(f) && f.getView() != null && (title == null
					|| title.equals(((TextView) f.getView().findViewById(titleId)).getText().toString()))) {
				return (F) f;
			}
		}
		return null;
	}

	/** Clicks each share button: WeChat's answer comes back to WXEntryActivity and QQ's to
	 * QQShareActivity, which count it; Weibo's sign-in hands on to WBShareActivity. */
	private void shares(View page, int wx, int friends, int qq, int wb, String rtype) {
		// Baseline of the share counter; each WeChat and QQ share must raise it by exactly one.
		int shared = ServerRule.count("statShare");
		page.findViewById(wx).performClick();
		open(WXEntryActivity.class, next());
		assertTrue(ServerRule.await(() -> ServerRule.count("statShare") == shared + 1));
		page.findViewById(friends).performClick();
		// The Moments share is checked only for its target activity; that activity is not opened,
		// so it reports no count.
		assertEquals(WXEntryActivity.class.getName(), next().getComponent().getClassName());
		page.findViewById(qq).performClick();
		// rtype is passed on to the QQ screen; the callers expect 2 for albums and 3 for meet
		// pages.
		assertEquals(rtype, open(QQShareActivity.class, next()).getIntent().getStringExtra("rtype"));
		assertTrue(ServerRule.await(() -> ServerRule.count("statShare") == shared + 2));
		page.findViewById(wb).performClick();
		open(WBAuthActivity.class, next());
		// The Weibo sign-in screen, once opened, starts the share screen next.
		assertEquals(WBShareActivity.class.getName(), next().getComponent().getClassName());
	}

	/** Page pageNo of the albums as the server gives it. */
	private static List<Album> fetchAlbums(int pageNo, int pageSize) {
		final List<Album> albums = new ArrayList<Album>();
		// Calls the server directly, outside any page. onError does nothing, so a failed request
		// makes the wait below time out and the assertion fail.
		HttpUtils.getAlbums(pageNo, pageSize, new ICallBack<List<Album>>() {
			public void onResult(List<Album> result) {
				albums.addAll(result);
			}

			public void onError(Throwable error) {
			}
		});
		assertTrue(ServerRule.await(() -> !albums.isEmpty()));
		return albums;
	}

	/** As after a start whose config request failed: the pages built now find no config. */
	private void noConfig() {
		// Only the entries inside appconfig are deleted; the directory itself stays.
		for (File entry : new File(mMain.getCacheDir(), "appconfig").listFiles()) {
			entry.delete();
		}
	}

	@Test
	public void albumsPageShowPlayAndShare() {
		mMain.findViewById(R.id.menu).performClick();
		AlbumFragmentMain albums = find(mMain.getSupportFragmentManager().getFragments(), AlbumFragmentMain.class, 0, null);
		TextView counter = albums.getView().findViewById(R.id.tvNum);
		ViewPager pager = albums.getView().findViewById(R.id.viewPager);
		// The counter shows 12/12 once the album list has loaded, and the pager then holds the
		// first 10 of the 12 albums.
		assertTrue(ServerRule.await(() -> "12/12".equals(counter.getText().toString())));
		assertEquals(10, pager.getAdapter().getCount());
		noConfig();
		// Reaching the last of the 10 loaded pages requests page 2; the pages built from that load
		// find no config.
		pager.setCurrentItem(9);
		pager.setCurrentItem(8); // and back while page 2 is on its way: it comes once
		pager.setCurrentItem(9);
		assertTrue(ServerRule.await(() -> pager.getAdapter().getCount() == 12));
		assertEquals("3/12", counter.getText().toString());
		pager.setCurrentItem(1);
		// Pager item 1 holds the album with this title, whose issue number, name field and track
		// list are checked next.
		AlbumFragment album = find(albums.getChildFragmentManager().getFragments(), AlbumFragment.class, R.id.mainTitle, "第11期 雪落无声");
		View page = album.getView();
		assertEquals("第11期", ((TextView) page.findViewById(R.id.magazineNum)).getText().toString());
		assertEquals("55", ((TextView) page.findViewById(R.id.magazineName)).getText().toString());
		AdapterView<?> tracks = page.findViewById(R.id.songList);
		assertEquals(3, tracks.getAdapter().getCount());

		// Clicking row 1 plays track 105, and the play button turns selected once the engine
		// plays.
		tracks.performItemClick(null, 1, 0);
		assertTrue(ServerRule.await(() -> engine().isPlaying()));
		assertEquals(105, playing());
		View play = page.findViewById(R.id.magazinePlay);
		assertTrue(ServerRule.await(play::isSelected));
		// The button toggles. Pausing stops the engine at once while the button's state follows
		// asynchronously; resuming leaves track 104 selected.
		play.performClick();
		assertFalse(engine().isPlaying());
		assertTrue(ServerRule.await(() -> !play.isSelected()));
		play.performClick();
		assertTrue(ServerRule.await(() -> engine().isPlaying()));
		assertEquals(104, playing());

		shares(page, R.id.articleShareWX, R.id.articleShareFriends, R.id.articleShareQQ, R.id.articleShareWB, "2");
		// Without a network, a row click only shows the network-error toast and leaves track 104
		// selected.
		network(null);
		tracks.performItemClick(null, 2, 0);
		assertEquals(mMain.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
		assertEquals(104, playing());

		List<Album> later = fetchAlbums(2, 10); // a pick from a directory with other albums
		albums.selectItem(later, 2, 1);
		assertNotNull(find(albums.getChildFragmentManager().getFragments(), AlbumFragment.class, R.id.mainTitle, "第2期 山间小径"));
		// Every fragment the album pager now holds must carry, in its data argument, an album from
		// the picked list; null entries are allowed.
		for (Fragment shown : albums.getChildFragmentManager().getFragments()) {
			assertTrue(shown == null || later.contains(shown.getArguments().getSerializable("data")));
		}
		albums.selectItem(fetchAlbums(1, 10), 2, 10); // the 10th of a directory on page one: page two follows
		assertTrue(ServerRule.await(() -> pager.getAdapter().getCount() == 12));
	}

	@Test
	public void meetPagesShowPlayPopupShareAndFollowPush() {
		mMain.findViewById(R.id.menu).performClick();
		mMain.findViewById(R.id.menu).performClick();
		MeetFragmentMain meets = find(mMain.getSupportFragmentManager().getFragments(), MeetFragmentMain.class, 0, null);
		ViewPager pager = meets.getView().findViewById(R.id.viewPager);
		// The adapter may still be null while loading, so the wait checks for it before counting
		// the three meet pages.
		assertTrue(ServerRule.await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3));
		MeetFragment meet = find(meets.getChildFragmentManager().getFragments(), MeetFragment.class, R.id.meetTitle, "雨天听的歌");
		View page = meet.getView();
		TextView name = page.findViewById(R.id.meetNickName);
		assertEquals("小鹿", name.getText().toString());
		// Compound drawable index 2 is the right-hand icon, here the female icon.
		assertEquals(R.drawable.female, shadowOf(name.getCompoundDrawables()[2]).getCreatedFromResId());
		assertEquals("共3首", ((TextView) page.findViewById(R.id.meetPublishNum)).getText().toString());
		AdapterView<?> tracks = page.findViewById(R.id.meetSongList);
		assertEquals(4, tracks.getAdapter().getCount());

		// Row 2 plays track 101; after a pause, the play button resumes with track 103 selected.
		tracks.performItemClick(null, 2, 0);
		assertTrue(ServerRule.await(() -> engine().isPlaying()));
		assertEquals(101, playing());
		View play = page.findViewById(R.id.meetPlayBtn);
		assertTrue(ServerRule.await(play::isSelected));
		play.performClick();
		assertTrue(ServerRule.await(() -> !play.isSelected()));
		play.performClick();
		assertTrue(ServerRule.await(() -> engine().isPlaying()));
		assertEquals(103, playing());

		page.findViewById(R.id.meetCircleImg).performClick();
		// Clicking the round image opens a popup window, whose download button opens the app's
		// download address as a view intent.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.popupDownLoadWawa).performClick();
		Intent download = next();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://app.example:9090/download/mg.apk", download.getDataString());

		shares(page, R.id.meetShareWX, R.id.meetShareFriends, R.id.meetShareQQ, R.id.meetShareWB, "3");

		noConfig();
		// With the config gone, the same button starts nothing, so the download address depends on
		// the config.
		popup.findViewById(R.id.popupDownLoadWawa).performClick();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// A push message posted on the default EventBus turns the meet pager to item 2, the page
		// titled 睡前.
		EventBus.getDefault().post(new PushMsg(7, 0, "23", ""));
		assertEquals(2, pager.getCurrentItem());
		assertNotNull(find(meets.getChildFragmentManager().getFragments(), MeetFragment.class, R.id.meetTitle, "睡前"));
	}

	private static int rows(AdapterView<?> view) {
		Adapter adapter = view.getAdapter();
		// Pull-to-refresh lists wrap their adapter in a HeaderViewListAdapter; unwrapping it
		// counts data rows only, not header or footer views.
		return (adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter).getCount();
	}

	/** Pulls the list up or down as a finger would, through the listener the page gave it. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static void pull(PullToRefreshBase<?> view, boolean up) throws Exception {
		// The listener is read from the library's private field, so the page's own refresh
		// handling runs without simulating touches.
		Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		field.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2 listener = (PullToRefreshBase.OnRefreshListener2) field.get(view);
		if (up) {
			// Raw casts are needed because the listener's type parameter can't be matched to a
			// PullToRefreshBase<?>.
			listener.onPullUpToRefresh((PullToRefreshBase) view);
		} else {
			listener.onPullDownToRefresh((PullToRefreshBase) view);
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void directoryListsPagesAndPicks() throws Exception {
		mOpen.get(0).recreate(); // as after a restore: the picks reach the restored pages
		mMain = (MainActivity) mOpen.get(0).get();
		// With no network, clicking the title only shows the error toast; the previous network is
		// then restored.
		NetworkInfo info = network(null);
		TextView title = mMain.findViewById(R.id.headTitleText);
		title.performClick();
		assertEquals(mMain.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
		network(info);

		title.performClick();
		ShowAllContentPagerActivity all = open(ShowAllContentPagerActivity.class, next());
		// Clicking the empty area closes the directory.
		all.findViewById(R.id.emptyView).performClick();
		assertTrue(all.isFinishing());

		int[] tabs = { R.id.yueRen, R.id.lieYue, R.id.yuJian, R.id.musician };
		// The arrays are indexed by tab: rows on the first page, rows once all are loaded, the
		// title the main screen then shows, the list fragment in the directory, and the main page
		// the pick lands on.
		int[] first = { 10, 10, 3, 3 }, whole = { 12, 12, 3, 3 };
		String[] titles = { "乐文", "猎乐", "遇见", "音乐人" };
		Class<?>[] lists = { DialogYueRenFragment.class, DialogLieYueFragment.class, DialogYuJianFragment.class, DialogMusicianFragment.class };
		Class<?>[] pages = { YuerenFragmentMain.class, AlbumFragmentMain.class, MeetFragmentMain.class, MusicianFragmentMain.class };
		ViewPager main = mMain.findViewById(R.id.viewPager);
		// Tabs are visited from 3 down to 0, and the directory is reopened each time because a
		// pick closes it.
		for (int tab = 3; tab >= 0; tab--) {
			title.performClick();
			all = open(ShowAllContentPagerActivity.class, next());
			all.findViewById(tabs[tab]).performClick();
			PullToRefreshAdapterViewBase<?> list = (PullToRefreshAdapterViewBase<?>) find(all.getSupportFragmentManager().getFragments(), (Class<Fragment>) lists[tab], 0, null).getView();
			AdapterView<?> rows = list.getRefreshableView();
			int n = first[tab], m = whole[tab];
			assertTrue(ServerRule.await(() -> rows(rows) == n));
			// Tab 2 has only 3 rows, all on its first page, so its paging is not tested.
			if (tab != 2) {
				// Pulling up loads the next page (10 to 12 rows); a second pull up finds nothing
				// more and toasts 到底了; pulling down reloads only the first page.
				pull(list, true);
				assertTrue(ServerRule.await(() -> rows(rows) == m));
				ShadowToast.reset();
				pull(list, true);
				assertEquals("到底了", ShadowToast.getTextOfLatestToast());
				pull(list, false);
				assertTrue(ServerRule.await(() -> rows(rows) == n));
			}
			ViewPager shown = find(mMain.getSupportFragmentManager().getFragments(), (Class<Fragment>) pages[tab], 0, null).getView().findViewById(R.id.viewPager);
			// Moving the target pager to item 2 first makes the pick's effect visible.
			shown.setCurrentItem(2);
			rows.performItemClick(null, tab == 3 ? 0 : 2, 0); // the grid's first is 0
			assertTrue(all.isFinishing());
			// After the looper runs, the pick has switched the main pager to the tab and changed
			// the title; the target pager shows item 1, or item 0 for the musician grid.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(tab, main.getCurrentItem());
			assertEquals(titles[tab], title.getText().toString());
			assertEquals(tab == 3 ? 0 : 1, shown.getCurrentItem());
		}
		ServerRule.stop(); // a failed load ends the 猎乐 list's spinner
		try {
			title.performClick();
			all = open(ShowAllContentPagerActivity.class, next());
			PullToRefreshBase<?> albums = (PullToRefreshBase<?>) find(all.getSupportFragmentManager().getFragments(), DialogLieYueFragment.class, 0, null).getView();
			// With the server stopped, the list's load fails, and its refreshing state must still
			// end.
			assertTrue(ServerRule.await(() -> !albums.isRefreshing()));
		} finally {
			// finally restarts the server even when an assertion fails, so later tests find it
			// running.
			ServerRule.start();
		}
	}

	/** The same dialog on albums and articles: a pull-down reloads page 1, a failed load ends the spinner. */
	@Test
	public void dialogListsReloadAndStopAfterAFailure() throws Exception {
		for (String tag : new String[] { "magazine", "article" }) {
			// The same dialog class is built with the tag as both arguments, and each starts by
			// loading 10 rows.
			MyCustomDialog<Object> dialog = new MyCustomDialog<Object>(mMain, tag, tag);
			dialog.show();
			PullToRefreshListView list = (PullToRefreshListView) dialog.findViewById(R.id.songList);
			assertTrue(ServerRule.await(() -> rows(list.getRefreshableView()) == 10));
			// Pulling up adds page 2 (12 rows); pulling down reloads page 1 (10 rows).
			pull(list, true);
			assertTrue(ServerRule.await(() -> rows(list.getRefreshableView()) == 12));
			pull(list, false);
			assertTrue(ServerRule.await(() -> rows(list.getRefreshableView()) == 10));
			ServerRule.stop();
			try {
				list.setRefreshing(false); // the spinner a pull shows
				pull(list, false);
				// The reload fails against the stopped server and must still end the spinner.
				assertTrue(ServerRule.await(() -> !list.isRefreshing()));
			} finally {
				ServerRule.start();
			}
			dialog.dismiss();
		}
	}

	@Test
	public void downloadsDialogListsEditsAndPlays() {
		mMain.findViewById(R.id.headDownload).performClick();
		// With nothing downloaded, the download button only toasts that the local list is empty.
		assertEquals("本地歌单为空", ShadowToast.getTextOfLatestToast());

		List<Album> albums = fetchAlbums(1, 1);
		DownloadManager downloads = MgApplication.getInstance().getDownloadManager();
		// The first two tracks of the first album are queued, each entry carrying its album.
		for (int i = 0; i < 2; i++) {
			PlaylistEntry entry = new PlaylistEntry();
			entry.setTrack(albums.get(0).getTracks()[i]);
			entry.setAlbum(albums.get(0));
			downloads.download(entry);
		}
		// Downloads run in the background; the wait ends when every job reports progress 100.
		assertTrue(ServerRule.await(() -> downloads.getAllDownloads().stream().allMatch(job -> job.getProgress() == 100)));

		mMain.findViewById(R.id.headDownload).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = ((PullToRefreshListView) dialog.findViewById(R.id.songList)).getRefreshableView();
		assertEquals(2, rows(list));
		// A row built straight from the adapter hides its progress view once the download is
		// finished.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("海风", ((TextView) row.findViewById(R.id.songName)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.progress).getVisibility());
		// Edit mode shows each row's delete button; deleting removes the job from the manager and
		// the row from the list.
		dialog.findViewById(R.id.songListEdit).performClick();
		row = list.getAdapter().getView(1, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.deleteSong).getVisibility());
		row.findViewById(R.id.deleteSong).performClick();
		assertEquals(1, downloads.getAllDownloads().size());
		assertEquals(1, rows(list));

		// The play button starts the downloaded list; clicking row 1 then closes the dialog and
		// plays track 106.
		dialog.findViewById(R.id.downLoadPlay).performClick();
		assertTrue(ServerRule.await(() -> engine().isPlaying()));
		list.performItemClick(null, 1, 0);
		assertFalse(dialog.isShowing());
		assertTrue(ServerRule.await(() -> engine().isPlaying() && playing() == 106));
	}
}
