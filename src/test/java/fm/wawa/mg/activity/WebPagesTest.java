/*
 * Checks the web pages and the "javaObject" bridge each page registers. The tests call the bridge
 * methods directly, as page script would, and check what comes out. That means started intents,
 * toasts, clipboard text, player engine state, loaded URLs and how often ServerRule's named
 * counters rise. Pages come from a pager fragment hosted in a bare FragmentActivity, or from
 * BuyActivity itself. Started intents are read one at a time with next() or started(), so each
 * assertion consumes the intent from the call just before it.
 */
package fm.wawa.mg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import fm.wawa.mg.MgApplication;
import fm.wawa.mg.R;
import fm.wawa.mg.ServerRule;
import fm.wawa.mg.beam.OneSpeakingBean;
import fm.wawa.mg.beam.YinYueRenBean;
import fm.wawa.mg.beam.YueRenBean;
import fm.wawa.mg.media.PlayerEngine;
import fm.wawa.mg.utils.AccessTokenKeeper;
import fm.wawa.mg.widget.PullRefreshWebView;
import fm.wawa.mg.wxapi.WXEntryActivity;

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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The web pages (乐文 article, 音乐人 musician, BuyActivity) and their javaObject bridge. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

	/**
	 * ServerRule answers the pages' requests. Its count(name) is read before and after a bridge
	 * call to show that one more request of that name arrived. Its await polls a condition and
	 * returns whether it came true.
	 */
	@Rule
	public ServerRule server = new ServerRule();

	/**
	 * The page address used throughout. The web clients keep links to it inside the view, while
	 * links to elsewhere.example leave it.
	 */
	private static final String U = "http://music.example/webview/p.html?id=1";

	/**
	 * Page data for onSetData. The %d is the tag, and the buy-page loop shows how the tag picks
	 * the shared bean: 0 gives YinYueRenBean, 1 gives YueRenBean and 2 gives OneSpeakingBean.
	 * Advert and notice links do nothing until such data is set.
	 */
	private static final String DATA = "{\"tag\":%d,\"id\":\"212\",\"title\":\"晨光微熹\",\"content\":\"第12期\",\"url\":\"" + U
			+ "\",\"cover\":\"http://music.example:9090/img/e57373.png\"}";

	/**
	 * Set by page(), so only one pager host exists per test; tearDown ends it.
	 */
	private ActivityController<FragmentActivity> mHost;

	private ActivityController<BuyActivity> mBuy;

	@Before
	public void setUp() {
		// Gives every data source a 180000 ms duration and no preparation delay, so tracks queued
		// through the bridge prepare at once under the shadow media player.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(180000, 0));
	}

	@After
	public void tearDown() {
		// Either controller may be null when a test did not create it.
		for (ActivityController<?> c : new ActivityController<?>[] { mHost, mBuy }) {
			if (c != null) {
				// The activity is finished before the lifecycle is wound down, so neither activity
				// is left alive for the next test.
				c.get().finish();
				c.pause().stop().destroy();
			}
		}
	}

	/**
	 * Builds the JSON that onPlay receives. The uid is pasted in raw, so callers pass a quoted id,
	 * an empty string, a bare null or a non-numeric value. For example, track(108, "\"0\"") gives
	 * id 108, songname 歌108, uid "0" and file .../audio/108.wav.
	 */
	private static String track(int id, String uid) {
		return "{\"id\":" + id + ",\"songname\":\"歌" + id + "\",\"uid\":" + uid + ",\"songer\":\"林木\",\"filename\":\"http://music.example:9090/audio/"
				+ id + ".wav\"}";
	}

	/** The shown page of that type of the pager page, which a host shows as MainActivity does. */
	private <T extends Fragment> T page(Fragment pager, Class<T> type) {
		mHost = Robolectric.buildActivity(FragmentActivity.class).setup();
		FragmentManager fm = mHost.get().getSupportFragmentManager();
		// The pager goes into the content view. executePendingTransactions makes it attach now
		// rather than on a later loop.
		fm.beginTransaction().add(android.R.id.content, pager).commit();
		fm.executePendingTransactions();
		// Child pages appear only after the pager's data arrives, so their appearance is polled.
		assertTrue(ServerRule.await(() -> find(pager.getChildFragmentManager().getFragments(), type) != null));
		return find(pager.getChildFragmentManager().getFragments(), type);
	}

	/** The shown fragment of that type. */
	private static <T> T find(List<Fragment> fragments, Class<T> type) {
		// A null fragment list counts as empty. Only a fragment with a true user-visible hint
		// matches, so an off-screen neighbour of the same class is skipped.
		for (Fragment f : fragments == null ? new ArrayList<Fragment>() : fragments) {
			if (type.isInstance(f) && f.getUserVisibleHint()) {
				return type.cast(f);
			}
		}
		return null;
	}

	private static WebView web(Fragment page) {
		// The page's root view is a PullRefreshWebView, and the real WebView sits inside it.
		return ((PullRefreshWebView) page.getView()).getRefreshableView();
	}

	private static Intent next() {
		// Idling first runs any posted startActivity. getNextStartedActivity removes the intent it
		// returns and gives null when none is left, which is how assertNull(next()) shows that
		// nothing started.
		ShadowLooper.idleMainLooper();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The next activity started, waited for: a WeChat share sends from its own thread. */
	private static Intent started() {
		// peek does not remove the intent, so the await can poll for it and next() then takes it.
		assertTrue(ServerRule.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
		return next();
	}

	/** Whether the page's client keeps a link in the view; one to another site opens outside. */
	private static boolean keeps(WebView web, String url) {
		// A false return from shouldOverrideUrlLoading means the WebView loads the link itself. A
		// true one means the client handled it; for the outside link below, it started a view
		// intent.
		return !shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
	}

	private static PlayerEngine engine() {
		// The engine lives on the application, so its playlist carries over from one bridge call
		// to the next within a test.
		return MgApplication.getInstance().getPlayerEngineInterface();
	}

	@Test
	public void articleBridgePlaysCopiesLinksCountsAndEnlarges() {
		ArticleFragment page = page(new YuerenFragmentMain(), ArticleFragment.class);
		WebView web = web(page);
		// The article page loads with the id of the article the server gave, 212.
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("?id=212&"));
		assertTrue(keeps(web, U) && !keeps(web, "http://elsewhere.example/a.html"));
		// The outside link that keeps() rejected was sent out as a view intent with that address.
		assertEquals("http://elsewhere.example/a.html", next().getDataString());
		ArticleFragment.JavaScriptInterface js = (ArticleFragment.JavaScriptInterface) shadowOf(web).getJavascriptInterface("javaObject");
		// no musician: the track alone; the same track again pauses it
		js.onPlay(track(108, "\"0\""));
		// Playback starts asynchronously, so it is polled.
		assertTrue(ServerRule.await(() -> engine().isPlaying()));
		assertEquals(1, engine().getPlaylist().size());
		assertEquals("正在播放-歌108", ShadowToast.getTextOfLatestToast());
		js.onPlay(track(108, "\"0\""));
		// Playing the same id again pauses it. Idling lets the pause reach the page as a
		// pauseStatus call with that id.
		ShadowLooper.idleMainLooper();
		assertFalse(engine().isPlaying());
		assertEquals("javascript:pauseStatus(108)", shadowOf(web).getLastLoadedUrl());
		// a uid the page leaves empty: the track alone
		js.onPlay(track(109, "\"\""));
		assertTrue(ServerRule.await(() -> engine().isPlaying() && engine().getPlaylist().getSelectedTrack().getTrack().getId() == 109));
		// a musician's track: all his tracks from the server, that one selected
		js.onPlay(track(102, "\"7\""));
		// A size of 3 means the server gave three tracks for uid 7; the one the page asked for
		// stays selected.
		assertTrue(ServerRule.await(() -> engine().isPlaying() && engine().getPlaylist().size() == 3));
		assertEquals(102, engine().getPlaylist().getSelectedTrack().getTrack().getId());

		js.onCopy("晨光");
		ClipboardManager clip = (ClipboardManager) page.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("晨光", clip.getText().toString());
		assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
		js.onSkinUrl(U);
		// onSkinUrl appends the platform and the id of the current track, 102. onSkinMusician
		// below appends only the platform.
		assertEquals(U + "&wwplatform=yyandroid&wwplay=102", next().getStringExtra("url"));
		js.onHrefUrl(U, "");
		assertEquals("1", next().getStringExtra("tag"));
		js.onSkinMusician(U);
		assertEquals(U + "&wwplatform=yyandroid", next().getStringExtra("url"));

		// advert and notice need the page's data first
		int adverts = ServerRule.count("advertcount_1"), notices = ServerRule.count("noticecount_1");
		js.onSkinAdvert(U, "a", "3");
		// Nothing starts because no page data is set yet.
		assertNull(next());
		js.onSetData(String.format(DATA, 1));
		js.onSkinAdvert(U, "a", "3");
		Intent advert = next();
		assertEquals("壹品", advert.getStringExtra("title"));
		assertEquals("212", advert.getStringExtra("nid"));
		js.onSkinNotice("2", U, "n", "4");
		Intent notice = next();
		assertEquals("壹说", notice.getStringExtra("title"));
		assertEquals("2", notice.getStringExtra("tag"));
		assertTrue(ServerRule.await(() -> ServerRule.count("advertcount_1") == adverts + 1 && ServerRule.count("noticecount_1") == notices + 1));

		js.onDownLoad("http://music.example/app.apk");
		Intent download = next();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://music.example/app.apk", download.getDataString());
		// Nothing is asserted here: a load-finished report of the current track only has to run
		// through without error.
		js.onLoadFinished(track(102, "\"7\""));
		ShadowLooper.idleMainLooper();

		// the enlarged picture, closed by a tap
		js.onEnlargePic("http://music.example:9090/img/e57373.png");
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, next()).setup().get();
		// GalleryActivity's picture is the first child of its content view. The drawable arrives
		// later, so it is polled.
		ImageView picture = (ImageView) ((ViewGroup) gallery.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(ServerRule.await(() -> picture.getDrawable() != null));
		picture.performClick();
		assertTrue(gallery.isFinishing());
	}

	@Test
	public void articleBridgeShares() {
		ArticleFragment page = page(new YuerenFragmentMain(), ArticleFragment.class);
		ArticleFragment.JavaScriptInterface js = (ArticleFragment.JavaScriptInterface) shadowOf(web(page)).getJavascriptInterface("javaObject");
		// Tag 1 makes the share data a YueRenBean. Shares do nothing useful without this call.
		js.onSetData(String.format(DATA, 1));
		int shares = ServerRule.count("statShare");
		js.onShareQQ();
		Intent qq = next();
		assertTrue(qq.getSerializableExtra("data") instanceof YueRenBean);
		// Building QQShareActivity runs the share, which raises statShare once and shows the
		// success toast.
		Robolectric.buildActivity(QQShareActivity.class, qq).setup();
		assertTrue(ServerRule.await(() -> ServerRule.count("statShare") == shares + 1));
		assertTrue(ShadowToast.showedToast("分享成功！"));
		js.onShareWeixin();
		// started() is used because this share starts WXEntryActivity from another thread.
		Robolectric.buildActivity(WXEntryActivity.class, started()).setup();
		js.onSharePyq();
		Robolectric.buildActivity(WXEntryActivity.class, started()).setup();
		// Three statShare hits in all: QQ, then both WXEntryActivity shares.
		assertTrue(ServerRule.await(() -> ServerRule.count("statShare") == shares + 3));
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		js.onShareWeibo();
		Intent weibo = next();
		assertEquals(WBAuthActivity.class.getName(), weibo.getComponent().getClassName());
		// Setting up WBAuthActivity forwards to WBShareActivity with the same data and rtype "0",
		// the type for tag 1.
		Robolectric.buildActivity(WBAuthActivity.class, weibo).setup();
		Intent share = next();
		assertEquals(WBShareActivity.class.getName(), share.getComponent().getClassName());
		assertTrue(share.getSerializableExtra("data") instanceof YueRenBean);
		assertEquals("0", share.getStringExtra("rtype"));
		// a token that has run out: the share screen signs in again with the same extras
		AccessTokenKeeper.writeAccessToken(RuntimeEnvironment.getApplication(), new Oauth2AccessToken("t", 1));
		Activity wb = Robolectric.buildActivity(WBShareActivity.class, share).setup().get();
		// With the expired token stored, confirming the share starts WBAuthActivity again with the
		// data and finishes the share screen.
		wb.findViewById(R.id.sharedWBSure).performClick();
		Intent again = next();
		assertEquals(WBAuthActivity.class.getName(), again.getComponent().getClassName());
		assertTrue(again.getSerializableExtra("data") instanceof YueRenBean && wb.isFinishing());
	}

	@Test
	public void musiciansPagedWithTheirPageAndBridge() {
		MusicianFragment page = page(new MusicianFragmentMain(), MusicianFragment.class);
		View pages = page.getParentFragment().getView();
		ViewPager pager = (ViewPager) pages.findViewById(R.id.viewPager);
		// The pager's page count grows as musicians load, so it is polled until at least three
		// exist.
		assertTrue(ServerRule.await(() -> pager.getAdapter().getCount() >= 3));
		pager.setCurrentItem(2);
		// The indicator is one-based, so item 2 reads 3/3.
		assertEquals("3/3", ((TextView) pages.findViewById(R.id.musicianPage)).getText().toString());
		WebView web = web(page);
		// The visible musician page loads with that musician's uid, 7.
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("&uid=7&"));
		MusicianFragment.JavaScriptInterface js = (MusicianFragment.JavaScriptInterface) shadowOf(web).getJavascriptInterface("javaObject");
		js.onPlay(track(104, "\"8\""));
		// Uid 8 loads that musician's two tracks. A null uid and a non-numeric "x" below each give
		// the track alone.
		assertTrue(ServerRule.await(() -> engine().isPlaying() && engine().getPlaylist().size() == 2));
		assertEquals(104, engine().getPlaylist().getSelectedTrack().getTrack().getId());
		js.onPlay(track(109, "null"));
		assertTrue(ServerRule.await(() -> engine().getPlaylist().size() == 1));
		js.onPlay(track(110, "\"x\""));
		assertTrue(ServerRule.await(() -> engine().getPlaylist().getSelectedTrack().getTrack().getId() == 110));
		js.onSetData(String.format(DATA, 0));
		js.onShareQQ();
		assertTrue(next().getSerializableExtra("data") instanceof YinYueRenBean);
		// The bridge calls added no pages to the pager.
		assertEquals(3, pager.getAdapter().getCount());
	}

	@Test
	public void buyPageTitleButtonsBridgeAndSharesByTag() {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		// The extras are the page address, the title and two string codes, "0" and "4". The URL
		// check below shows the address loaded with the platform appended.
		BuyActivity.lanuch(from, U, "壹说", "0", "4");
		mBuy = Robolectric.buildActivity(BuyActivity.class, next()).setup();
		BuyActivity buy = mBuy.get();
		WebView web = ((PullRefreshWebView) buy.findViewById(R.id.webview)).getRefreshableView();
		assertEquals(U + "&wwplatform=yyandroid", shadowOf(web).getLastLoadedUrl());
		// onPageFinished is called by hand, since no page really loads. Idling lets the title set
		// from the intent appear.
		shadowOf(web).getWebViewClient().onPageFinished(web, U);
		ShadowLooper.idleMainLooper();
		assertEquals("壹说", ((TextView) buy.findViewById(R.id.webTitle)).getText().toString());
		assertTrue(keeps(web, U) && !keeps(web, "http://elsewhere.example/a.html"));
		assertEquals(Intent.ACTION_VIEW, next().getAction());
		((ViewGroup) buy.findViewById(R.id.layout_title)).getChildAt(2).performClick();
		assertEquals(PlayerActivity.class.getName(), next().getComponent().getClassName());

		BuyActivity.JavaScriptInterface js = (BuyActivity.JavaScriptInterface) shadowOf(web).getJavascriptInterface("javaObject");
		js.onPlay(track(110, "\"x\""));
		assertTrue(ServerRule.await(() -> engine().isPlaying() && engine().getPlaylist().getSelectedTrack().getTrack().getId() == 110));
		int adverts = ServerRule.count("advertcount_1"), notices = ServerRule.count("noticecount_1");
		// A notice id of "0" starts nothing, while "5" starts a notice page that carries that id.
		js.onSkinNotice("2", U, "n", "0");
		assertNull(next());
		js.onSkinNotice("2", U, "n", "5");
		assertEquals("5", next().getStringExtra("nid"));
		js.onSkinAdvert(U, "a", "6");
		assertEquals("1", next().getStringExtra("tag"));
		assertTrue(ServerRule.await(() -> ServerRule.count("advertcount_1") == adverts + 1 && ServerRule.count("noticecount_1") == notices + 1));
		// On this page a link carries tag "0", where the article page gave "1".
		js.onHrefUrl(U, "");
		assertEquals("0", next().getStringExtra("tag"));

		// tag 0 / 1 / 2: musician / article / notice, each with its share type
		Class<?>[] beans = { YinYueRenBean.class, YueRenBean.class, OneSpeakingBean.class };
		String[] rtypes = { "9", "0", "1" };
		for (int tag = 0; tag < 3; tag++) {
			js.onSetData(String.format(DATA, tag));
			js.onShareQQ();
			Intent qq = next();
			assertTrue(beans[tag].isInstance(qq.getSerializableExtra("data")));
			assertEquals(rtypes[tag], qq.getStringExtra("rtype"));
		}
		int shares = ServerRule.count("statShare");
		js.onShareWeixin();
		Robolectric.buildActivity(WXEntryActivity.class, started()).setup();
		assertTrue(ServerRule.await(() -> ServerRule.count("statShare") == shares + 1));
		// The last data set had tag 2, so the share uses OneSpeakingBean with rtype "1".
		js.onShareWeibo();
		Intent weibo = next();
		assertTrue(weibo.getSerializableExtra("data") instanceof OneSpeakingBean);
		assertEquals("1", weibo.getStringExtra("rtype"));

		buy.findViewById(R.id.title_back).performClick();
		assertTrue(buy.isFinishing());
	}
}
