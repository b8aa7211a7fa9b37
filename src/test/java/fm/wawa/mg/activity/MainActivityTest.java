/*
 * Drives MainActivity under Robolectric against the local server held by ServerRule. Each test
 * builds the activity from the intent the splash screen started, or from one that a simulated push
 * click produced, and then checks page switching, article paging with retry, the play and about
 * buttons, back handling, push routing and the first-run tips. Time moves only when the main
 * looper is idled. Network answers are waited for with ServerRule.await, so a missing answer fails
 * as a timed-out assertion rather than hanging.
 */
package fm.wawa.mg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import fm.wawa.mg.MgApplication;
import fm.wawa.mg.MgPushMessageReceiver;
import fm.wawa.mg.R;
import fm.wawa.mg.ServerRule;
import fm.wawa.mg.beam.Article;
import fm.wawa.mg.beam.Playlist;
import fm.wawa.mg.beam.Track;
import fm.wawa.mg.utils.HttpUtils;
import fm.wawa.mg.utils.ICallBack;

import java.lang.reflect.Field;
import java.time.Duration;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Serves the app's requests for each test; the articles test stops it and starts it again to
	 * force one failed load.
	 */
	@Rule
	public ServerRule server = new ServerRule();

	/**
	 * Set only by start and read by destroy, so every test must call start before it ends or the
	 * After method throws on null.
	 */
	private ActivityController<MainActivity> mController;

	/**
	 * The intent the splash screen started; start falls back to it when given null.
	 */
	private Intent mLaunch;

	/** The launcher keeps the config that the pages read and asks for the main screen. */
	@Before
	public void splash() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The splash finishes asynchronously, so the test waits for isFinishing rather than
		// reading the started intent at once.
		assertTrue(ServerRule.await(splash::isFinishing));
		// getNextStartedActivity removes the intent from the shadow's queue, so it is read once
		// here and kept for every start.
		mLaunch = shadowOf(splash).getNextStartedActivity();
	}

	private MainActivity start(Intent intent) {
		// setup runs create, start and resume, and the new controller replaces mController. A test
		// that starts twice must call destroy in between, as the push and tips tests do.
		mController = Robolectric.buildActivity(MainActivity.class, intent == null ? mLaunch : intent).setup();
		return mController.get();
	}

	/** Finished first: a later MainActivity takes over the page fragments, which are static. */
	@After
	public void destroy() {
		mController.get().finish();
		// Runs the rest of the lifecycle after finish so the activity is fully torn down before
		// the next test builds one.
		mController.pause().stop().destroy();
	}

	private static String next(MainActivity main) {
		// Pops the next started activity and returns its class name relative to the package, such
		// as ".activity.PlayerActivity", or null when nothing was started.
		Intent intent = shadowOf(main).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getShortClassName();
	}

	private static void idle(long millis) {
		// Runs queued and delayed main-thread work and animations due within the given time;
		// idle(0) runs only what is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void menuWalksThePagesThereAndBack() {
		MainActivity main = start(null);
		ImageView menu = main.findViewById(R.id.menu);
		TextView title = main.findViewById(R.id.headTitleText);
		// Title and icon expected after each menu tap. From page 0 (乐文) the taps go to items 1, 2,
		// 3 and then back through 2, 1 to 0, so the sixth tap is on the first page again.
		String[] titles = { "猎乐", "遇见", "音乐人", "遇见", "猎乐", "乐文" };
		int[] icons = { R.drawable.menu_ic_02, R.drawable.menu_ic_03, R.drawable.menu_ic_04, R.drawable.menu_ic_03,
				R.drawable.menu_ic_02, R.drawable.menu_ic_01 };
		for (int i = 0; i < titles.length; i++) {
			menu.performClick();
			// After the second tap the orientation changes; assertSame shows the controller still
			// holds the same instance, so the views captured above stay valid.
			if (i == 1) { // a rotation keeps the screen as it is
				Configuration turned = new Configuration(main.getResources().getConfiguration());
				turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
				mController.configurationChange(turned);
				assertSame(main, mController.get());
			}
			assertEquals(titles[i], title.getText().toString());
			// getCreatedFromResId gives the drawable resource the menu image was last set from.
			assertEquals(icons[i], shadowOf(menu.getDrawable()).getCreatedFromResId());
			title.performClick();
			// A title tap starts an activity carrying the current title as its page extra, and
			// reading it also empties the queue for the next round.
			assertEquals(titles[i], shadowOf(main).getNextStartedActivity().getStringExtra("page"));
		}
		assertEquals(0, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
	}

	/** Page pageNo of the articles as the server gives it. */
	private static List<Article> articles(int pageNo) {
		final List<Article> articles = new ArrayList<Article>();
		// Gets one page of ten articles; errors are ignored, so a failed call shows up only as the
		// await below timing out.
		HttpUtils.getArticles(543, pageNo, 10, new ICallBack<List<Article>>() {
			public void onResult(List<Article> result) {
				articles.addAll(result);
			}

			public void onError(Throwable error) {
			}
		});
		// An empty page from the server would fail here too, since the wait is for a non-empty
		// list.
		assertTrue(ServerRule.await(() -> !articles.isEmpty()));
		return articles;
	}

	@Test
	public void articlesComeTenAPageAndARetryFollowsAFailure() {
		// With the server stopped, the first load of the articles page fails. The finally block
		// restarts it even if an assertion fails, so later tests still have a server.
		ServerRule.stop();
		View page = null;
		YuerenFragmentMain yueren = null;
		try {
			MainActivity main = start(null);
			// Keeps the last YuerenFragmentMain among the activity's fragments; if there were
			// none, yueren stays null and getView throws.
			for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
				yueren = fragment instanceof YuerenFragmentMain ? (YuerenFragmentMain) fragment : yueren;
			}
			page = yueren.getView();
			View retry = page.findViewById(R.id.refresh);
			// A failed load shows the retry view and hides the progress view.
			assertTrue(ServerRule.await(() -> retry.getVisibility() == View.VISIBLE));
			assertEquals(View.GONE, page.findViewById(R.id.progress).getVisibility());
		} finally {
			ServerRule.start();
		}
		page.findViewById(R.id.refresh).performClick();
		TextView counter = page.findViewById(R.id.tvNum);
		// The counter reads (total minus index)/total, with the server's total of 12, even before
		// all twelve are loaded: index 0 gives 12/12, index 9 gives 3/12 and index 11 gives 1/12.
		assertTrue(ServerRule.await(() -> "12/12".equals(counter.getText().toString())));
		assertEquals(View.GONE, page.findViewById(R.id.refresh).getVisibility());
		ViewPager articles = page.findViewById(R.id.viewPager);
		// Page one holds ten of the twelve articles.
		assertEquals(10, articles.getAdapter().getCount());
		articles.setCurrentItem(9);
		articles.setCurrentItem(8); // and back while page 2 is on its way: it comes once
		articles.setCurrentItem(9);
		// Reaching the last loaded item requests page two. Going away and back before it arrives
		// must not append it twice, which would make the count 14.
		assertTrue(ServerRule.await(() -> articles.getAdapter().getCount() == 12));
		assertEquals("3/12", counter.getText().toString());
		articles.setCurrentItem(11);
		assertEquals("1/12", counter.getText().toString());

		yueren.selectItem(articles(1), 2, 10); // the 10th of a directory on page one: page two follows
		// Selecting inside page one must leave the pager with page two appended again, reaching 12
		// rather than 10.
		assertTrue(ServerRule.await(() -> articles.getAdapter().getCount() == 12));
		List<Article> later = articles(2); // a pick from a directory with other articles
		yueren.selectItem(later, 2, 2);
		// After a pick from a different list, every attached child fragment must carry an article
		// of that list under "data"; null slots in the manager's list are skipped.
		for (Fragment shown : yueren.getChildFragmentManager().getFragments()) {
			assertTrue(shown == null || later.contains(shown.getArguments().getSerializable("data")));
		}
	}

	@Test
	public void playIconOpensThePlayerOnlyWithAPlaylist() {
		// With no playlist, a play tap only toasts and starts nothing. Once the application-wide
		// engine holds a playlist with one blank track, the same tap on the same activity starts
		// PlayerActivity.
		MainActivity main = start(null);
		View play = main.findViewById(R.id.musicPlay);
		play.performClick();
		assertEquals("请选择播放的歌曲", ShadowToast.getTextOfLatestToast());
		assertNull(next(main));
		Playlist playlist = new Playlist();
		playlist.addTrack(new Track(), null);
		MgApplication.getInstance().getPlayerEngineInterface().openPlaylist(playlist);
		play.performClick();
		assertEquals(".activity.PlayerActivity", next(main));
	}

	@Test
	public void sixTapsWithinTenSecondsOpenAbout() throws Exception {
		MainActivity main = start(null);
		View about = main.findViewById(R.id.about);
		// Eleven quick taps: only the sixth (i == 5) opens AboutActivity, and taps seven to eleven
		// open nothing.
		for (int i = 0; i < 11; i++) {
			about.performClick();
			assertEquals(i == 5 ? ".activity.AboutActivity" : null, next(main));
		}
		// Moves the recorded first-tap time 11 seconds back by reflection, so the next tap falls
		// outside the window without waiting; that tap opens nothing.
		Field first = MainActivity.class.getDeclaredField("firstClickTime");
		first.setAccessible(true);
		first.setLong(main, first.getLong(main) - 11000);
		about.performClick();
		assertNull(next(main));
	}

	@Test
	public void backMovesTheTaskToTheBack() {
		MainActivity main = start(null);
		// dispatchKeyEvent returns true, meaning back was consumed. The task goes to the back and
		// the activity does not finish.
		assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(shadowOf(main).isTaskMovedToBack());
		assertFalse(main.isFinishing());
	}

	/** What a click on a push notification with that content opens. */
	private static Intent clicked(String content) {
		Application app = RuntimeEnvironment.getApplication();
		// Hands the receiver a clicked push with that content. idle(0) lets any posted work run
		// before the started intent is read from the application, and that intent must always be
		// for MainActivity.
		new MgPushMessageReceiver().onReceive(app, new Intent().putExtra("kind", "clicked").putExtra("content", content));
		idle(0);
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
		return opened;
	}

	@Test
	public void aPushOpensMainAndRoutesByType() {
		// Type 7 with an id opens on the 遇见 page, and the inner playlist pager moves to item 1
		// once its data has loaded.
		MainActivity main = start(clicked("{\"type\":7,\"category\":0,\"id\":\"22\"}"));
		TextView title = main.findViewById(R.id.headTitleText);
		ViewPager pages = main.findViewById(R.id.viewPager);
		assertEquals("遇见", title.getText().toString());
		ViewPager meet = null;
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			// Finds the inner ViewPager of the MeetFragmentMain page. meet is reassigned in the
			// loop, so it is copied into playlists for the lambda below.
			meet = fragment instanceof MeetFragmentMain ? (ViewPager) fragment.getView().findViewById(R.id.viewPager) : meet;
		}
		ViewPager playlists = meet;
		assertTrue(ServerRule.await(() -> playlists.getCurrentItem() == 1));
		// A push to the running activity arrives through onNewIntent. Its list is already loaded,
		// so item 2 is checked without waiting.
		mController.newIntent(clicked("{\"type\":7,\"id\":\"23\"}"));
		assertEquals(2, playlists.getCurrentItem());
		mController.newIntent(clicked("{\"type\":8,\"id\":\"1\",\"url\":\"http://music.example:9090/buy?id=1\"}"));
		Intent buy = shadowOf(main).getNextStartedActivity();
		assertEquals(BuyActivity.class.getName(), buy.getComponent().getClassName());
		// Type 8 opens BuyActivity with the push url and two query parameters appended after its
		// own.
		assertEquals("http://music.example:9090/buy?id=1&wwcount=1&wwplatfrom=yyandroid", buy.getStringExtra("url"));
		// Types 1 and 6 move the outer pager to items 1 and 0 with the matching titles.
		int[] types = { 1, 6 }, items = { 1, 0 };
		String[] titles = { "猎乐", "乐文" };
		for (int i = 0; i < types.length; i++) {
			mController.newIntent(clicked("{\"type\":" + types[i] + "}"));
			assertEquals(titles[i], title.getText().toString());
			assertEquals(items[i], pages.getCurrentItem());
		}
		destroy();
		// A fresh activity created from a type-1 push also lands on item 1, so routing works on
		// create as well as on a new intent.
		main = start(clicked("{\"type\":1,\"category\":0,\"id\":\"5\"}"));
		assertEquals("猎乐", ((TextView) main.findViewById(R.id.headTitleText)).getText().toString());
		assertEquals(1, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
	}

	@Test
	public void tipsFadeInOnTheFirstRunOnlyAndCloseFadesThemOut() {
		ViewGroup tips = start(null).findViewById(R.id.tips);
		assertEquals(View.VISIBLE, tips.getVisibility());
		// On the first run the tips start visible at alpha 0 and reach full opacity within 2.5 s
		// of looper time.
		assertEquals(0f, tips.getAlpha(), 0);
		idle(2500);
		assertEquals(1f, tips.getAlpha(), 0);
		// The second child closes the tips, and 1.5 s later they are gone.
		tips.getChildAt(1).performClick();
		idle(1500);
		assertEquals(View.GONE, tips.getVisibility());
		destroy();
		// A second start in the same test is no longer a first run, so the state that shows the
		// tips is kept outside the activity.
		assertEquals(View.GONE, start(null).findViewById(R.id.tips).getVisibility());
	}
}
