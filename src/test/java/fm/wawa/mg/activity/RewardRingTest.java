/*
 * Covers rewarding a musician, the ring entry of the player, the ring web page and its bridge, and
 * the ring ordering screen, all against the local server. Tracks are read straight from
 * stubs/server/data.json and loaded into the shared PlayerEngine before PlayerActivity is built.
 * Every activity opened through open is kept in mOpen and torn down after the test. Pay requests
 * are observed through the app's log lines under the tag mg, and started waits for the next
 * activity before popping it. The ring test also swaps the server for a ContentServer that serves
 * an edited copy of the data file.
 */
package fm.wawa.mg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import fm.wawa.mg.MgApplication;
import fm.wawa.mg.R;
import fm.wawa.mg.ServerRule;
import fm.wawa.mg.beam.Album;
import fm.wawa.mg.beam.Playlist;
import fm.wawa.mg.beam.RecommendSongBean;
import fm.wawa.mg.beam.Track;
import fm.wawa.mg.media.PlayerEngine;
import fm.wawa.mg.stub.ContentServer;
import fm.wawa.mg.utils.FileUtils;
import fm.wawa.mg.utils.HttpUtils;
import fm.wawa.mg.wxapi.WXEntryActivity;
import fm.wawa.mg.wxapi.WXPayEntryActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The reward, the ring tone and the ring ordering screen. */
@RunWith(RobolectricTestRunner.class)
public class RewardRingTest {

	@Rule
	public ServerRule server = new ServerRule();

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Controllers in the order opened. Tests index into it to pause and resume a given player, and
	 * the ring test empties it early.
	 */
	private final List<ActivityController<?>> mOpen = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() {
		// Every media source reports 180000 ms with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(180000, 0));
	}

	@After
	public void tearDown() {
		// Only controllers still listed are torn down, so those removed by a test are not
		// destroyed twice.
		for (ActivityController<?> c : mOpen) {
			c.pause().stop().destroy();
		}
	}

	private static JsonObject data() throws Exception {
		// Reads the whole file fresh on each call, so a caller may edit the returned object
		// freely; the path is relative to the working directory.
		return JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), "UTF-8")).getAsJsonObject();
	}

	/** The server's track of that id, with the reward tag set. */
	private static Track track(int id) throws Exception {
		for (Track track : new Gson().fromJson(data().get("tracks"), Track[].class)) {
			if (track.getId() == id) {
				// fee_tag "1" marks the track for reward; null is returned when no track has that
				// id.
				track.setFee_tag("1");
				return track;
			}
		}
		return null;
	}

	private static PlayerEngine engine() {
		return MgApplication.getInstance().getPlayerEngineInterface();
	}

	private <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		mOpen.add(c);
		return c.get();
	}

	private PlayerActivity player(int... ids) throws Exception {
		Playlist playlist = new Playlist();
		for (int id : ids) {
			// Each id becomes an entry with an empty Album. The playlist is opened without
			// playing, and the player is built with no intent.
			playlist.addTrack(track(id), new Album());
		}
		engine().openPlaylist(playlist);
		return open(PlayerActivity.class, null);
	}

	private Intent started() {
		// Waits without consuming, then pops the same intent.
		assertTrue(ServerRule.await(() -> shadowOf(app).peekNextStartedActivity() != null));
		return shadowOf(app).getNextStartedActivity();
	}

	private static String read(String url) {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		} catch (IOException e) {
			// Any failure yields an empty string, so a caller polling with contains keeps waiting
			// until the server answers.
			return "";
		}
	}

	/** The log lines of the app that contain the text. */
	private static List<String> logs(String text) {
		List<String> lines = new ArrayList<String>();
		// Every matching line since the test began is returned, so callers compare against a count
		// taken beforehand.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("mg")) {
			if (item.msg.contains(text)) {
				lines.add(item.msg);
			}
		}
		return lines;
	}

	/** Taps the amount view and waits until its pay request has gone out. */
	private static void pay(View amount) {
		// Counting before the tap and waiting for one more line ties each call to its own request.
		int sent = logs("total_fee=").size();
		amount.performClick();
		assertTrue(ServerRule.await(() -> logs("total_fee=").size() > sent));
	}

	@Test
	public void rewardEntryAmountsAndUnpaidAnswer() throws Exception {
		// 108 is selected first; 101 is second.
		PlayerActivity player = player(108, 101);
		View entry = player.findViewById(R.id.playerReward);
		assertEquals(View.GONE, entry.getVisibility()); // uid "0": no reward
		engine().getPlaylist().select(1);
		// Pausing and resuming makes the player show the newly selected 101, whose entry is
		// visible.
		mOpen.get(0).pause().resume();
		assertEquals(View.VISIBLE, entry.getVisibility());
		entry.performClick();
		Intent reward = started();

		RewardMusicianActivity a = open(RewardMusicianActivity.class, reward);
		assertEquals("独立音乐人：林木", ((TextView) a.findViewById(R.id.supportMusician)).getText().toString());
		pay(a.findViewById(R.id.oneYuan));
		pay(a.findViewById(R.id.fiveYuan));
		pay(a.findViewById(R.id.tenYuan));
		a.findViewById(R.id.autoDefineMoney).performClick();
		// The first child of the dialog's content is its layout: child 0 is the amount field and
		// child 1 holds the buttons, the first of which is tapped.
		ViewGroup custom = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		((ViewGroup) custom.getChildAt(1)).getChildAt(0).performClick(); // empty amount
		assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
		// An empty amount toasts and closes the dialog, so it is opened again for the next try.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		a.findViewById(R.id.autoDefineMoney).performClick();
		custom = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		((EditText) custom.getChildAt(0)).setText("20");
		pay(((ViewGroup) custom.getChildAt(1)).getChildAt(0));
		List<String> fees = new ArrayList<String>();
		for (String url : logs("total_fee=")) {
			// Pulls the fee out of each logged request. Amounts go at a hundred per yuan, so 1, 5,
			// 10 and the custom 20 become 100, 500, 1000 and 2000.
			fees.add(url.replaceAll(".*total_fee=(\\d+).*", "$1"));
		}
		assertEquals("[100, 500, 1000, 2000]", fees.toString());
		// the server answers unpaid: no prepay fields, so nothing goes to WeChat
		assertTrue(ServerRule.await(() -> logs("parseResponse").size() == 4));
		// All four answers are parsed and still no activity is started.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void paidAnswerOpensFinishCardAndItsFourShares() throws Exception {
		Activity host = Robolectric.setupActivity(Activity.class);
		// Launched from a bare host with track 101; the intent it starts is then opened.
		RewardMusicianActivity.lanuch(host, track(101));
		RewardMusicianActivity a = open(RewardMusicianActivity.class, started());
		pay(a.findViewById(R.id.tenYuan));
		// The API is set to answer a pay request as paid, so sending a PayReq starts
		// WXPayEntryActivity, which then starts the finish card.
		WXAPIFactory.setPayAnswer(true);
		IWXAPI api = WXAPIFactory.createWXAPI(a, "app", true);
		api.registerApp("app");
		api.sendReq(new PayReq());
		open(WXPayEntryActivity.class, started());
		RewardFinishActivity finish = open(RewardFinishActivity.class, started());
		TextView money = finish.findViewById(R.id.rewardFinishMoney);
		// The card shows the paid amount, a bitmap background behind the blur text, and a cropped
		// image written to storage.
		assertTrue(ServerRule.await(() -> "￥10.00".equals(money.getText().toString())));
		assertTrue(finish.findViewById(R.id.blurText).getBackground() instanceof BitmapDrawable);
		assertTrue(new File(FileUtils.SDPath + "myFolder2/temp2_cropped.jpg").exists());
		((EditText) finish.findViewById(R.id.rewardThink)).setText("加油");

		// A TreeMap sorts the entries by share title, which fixes the order of the string compared
		// at the end.
		Map<String, String> ends = new TreeMap<String, String>();
		for (int id : new int[] { R.id.rewardSharedWX, R.id.rewardSharedFriend, R.id.rewardSharedQQ, R.id.rewardSharedWB }) {
			finish.findViewById(id).performClick();
			CutImageSharedActivity cut = open(CutImageSharedActivity.class, started());
			assertEquals("加油", ((TextView) cut.findViewById(R.id.rewardFinishText)).getText().toString());
			View sure = cut.findViewById(R.id.sureShare);
			// The confirm button appears only once the shared image is ready.
			assertTrue(ServerRule.await(() -> sure.getVisibility() == View.VISIBLE));
			sure.performClick();
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next == null) { // QQ answers on the looper
				ServerRule.await(cut::isFinishing);
			} else if (next.getComponent().getClassName().endsWith("WBAuthActivity")) {
				// Weibo goes through auth, then the share screen, whose confirm ends in the done
				// toast and the cut screen finishing.
				open(WBAuthActivity.class, next);
				open(WBShareActivity.class, started()).findViewById(R.id.sharedWBSure).performClick();
				ServerRule.await(() -> "分享完成".equals(ShadowToast.getTextOfLatestToast()) && cut.isFinishing());
			} else {
				open(WXEntryActivity.class, next);
			}
			// Records the last toast for each target, with " closed" when the cut screen finished.
			ends.put(((TextView) cut.findViewById(R.id.cutAndShareTitle)).getText().toString(),
					ShadowToast.getTextOfLatestToast() + (cut.isFinishing() ? " closed" : ""));
		}
		assertEquals("{分享到QQ=分享成功 closed, 分享到微信=分享成功 closed, 分享到微博=分享完成 closed, 分享到朋友圈=分享成功 closed}", ends.toString());
		// the reward is counted in whole yuan
		assertTrue(ServerRule.await(() -> read(HttpUtils.HOST + "Reward/lists?uid=7").contains("\"money\":\"10\"")));
	}

	@Test
	public void ringSwitchPageBridgeAndBackDialog() throws Exception {
		// switch 0 hides the entry even for a track with a cmcc_mid, 1 shows it even without one
		for (int on = 0; on <= 1; on++) {
			// Writes a copy of the data with the ring switch set to on, stops the regular server
			// and serves the copy on port 9090.
			JsonObject data = data();
			data.getAsJsonObject("ring").addProperty("on", on);
			File copy = File.createTempFile("data", ".json");
			Files.write(copy.toPath(), data.toString().getBytes("UTF-8"));
			ServerRule.stop();
			ContentServer.start(9090, copy);
			// A new switch log line shows the switch answer has arrived, so the entry's visibility
			// is final when checked.
			int answers = logs("彩铃开关测试").size();
			View entry = player(on == 0 ? 101 : 102).findViewById(R.id.playerRing);
			assertTrue(ServerRule.await(() -> logs("彩铃开关测试").size() > answers));
			assertEquals(on == 0 ? View.GONE : View.VISIBLE, entry.getVisibility());
		}
		// Restores the regular server for the rest of the test.
		ServerRule.stop();
		ServerRule.start();
		// the server's switch is 2: the entry shows only for a track with a cmcc_mid
		View ring = player(102).findViewById(R.id.playerRing);
		assertTrue(ServerRule.await(() -> ring.getVisibility() == View.GONE));
		// Player 103, 101 waits for its own switch answer before the entry is checked.
		View ring2 = player(103, 101).findViewById(R.id.playerRing);
		assertTrue(ServerRule.await(() -> logs("彩铃开关测试").size() >= 2));
		assertEquals(View.VISIBLE, ring2.getVisibility());
		engine().getPlaylist().select(1); // the page names the track shown
		// Pausing and resuming makes the player show track 101, so the page url carries that
		// track.
		mOpen.get(mOpen.size() - 1).pause().resume();
		ring2.performClick();
		Intent page = started();
		assertTrue(page.getStringExtra("url").endsWith("?cmcc_mid=6001&id=101"));
		// Closes every player before the page opens, and starts playback so the bridge's pause has
		// something to stop.
		while (!mOpen.isEmpty()) {
			mOpen.remove(0).pause().stop().destroy();
		}
		engine().play();

		CmccWebViewActivity cmcc = open(CmccWebViewActivity.class, page);
		WebView web = cmcc.findViewById(R.id.webview);
		// The loaded url has a platform parameter appended.
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("&wwplatform=yyandroid"));
		// a link of the page's own site stays in the view; one to another site opens outside, away from the bridge
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, shadowOf(web).getLastLoadedUrl() + "&p=2"));
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://elsewhere.example/a.html"));
		// The link to another site goes out as the data of an ACTION_VIEW intent.
		assertEquals("http://elsewhere.example/a.html", started().getDataString());
		CmccWebViewActivity.JavaScriptInterface bridge = (CmccWebViewActivity.JavaScriptInterface) shadowOf(web)
				.getJavascriptInterface("javaObject");
		assertTrue(ServerRule.await(() -> engine().isPlaying()));
		// The bridge's pause stops the shared engine.
		bridge.onPause();
		assertFalse(engine().isPlaying());
		// The ring link is the filename192 of the first recommended song.
		String ringUrl = data().getAsJsonObject("ring").getAsJsonArray("recommend").get(0).getAsJsonObject().get("filename192").getAsString();
		File file = new File(FileUtils.SDPath + "wwMg/晨光.mp3");
		// Deleting first makes the first call really download; the file must end longer than 44
		// bytes.
		file.delete();
		bridge.onDlRing(ringUrl, "晨光");
		assertTrue(file.length() > 44);
		bridge.onDlRing(ringUrl, "晨光"); // already there
		bridge.onDlRing("", "空"); // no link: nothing
		shadowOf(Looper.getMainLooper()).idle();
		// Two toasts in all by now, the latest the save notice for 晨光.
		assertEquals(2, ShadowToast.shownToastCount());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("《晨光》将保存至"));
		// A link the server does not have toasts the failure.
		bridge.onDlRing("http://radio.example:9090/none.mp3", "无");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("《无》下载失败", ShadowToast.getTextOfLatestToast());
		// Help opens with its own title.
		bridge.onSkinUrl("http://radio.example/webview/help.html");
		Intent help = started();
		assertEquals("常见问题", help.getStringExtra("title"));

		// Back asks in a dialog: cancel keeps the page open, sure finishes it.
		cmcc.findViewById(R.id.title_back).performClick();
		Dialog exit = ShadowDialog.getLatestDialog();
		exit.findViewById(R.id.cancel).performClick();
		assertFalse(exit.isShowing() || cmcc.isFinishing());
		cmcc.findViewById(R.id.title_back).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
		assertTrue(cmcc.isFinishing());
		CmccWebViewActivity helpPage = open(CmccWebViewActivity.class, help);
		((CmccWebViewActivity.JavaScriptInterface) shadowOf((WebView) helpPage.findViewById(R.id.webview))
				.getJavascriptInterface("javaObject")).onClose();
		assertTrue(helpPage.isFinishing());
	}

	@Test
	public void selectCmccOpensWithItsTitle() throws Exception {
		Activity host = Robolectric.setupActivity(Activity.class);
		// A TypeToken keeps the list's element type so Gson builds RecommendSongBean items.
		List<RecommendSongBean> songs = new Gson().fromJson(data().getAsJsonObject("ring").get("recommend"),
				new TypeToken<ArrayList<RecommendSongBean>>() {
				}.getType());
		SelectCmccActivity.launch(host, songs);
		SelectCmccActivity select = open(SelectCmccActivity.class, started());
		// The ordering screen shows its fixed title.
		assertEquals("彩铃订购", ((TextView) select.findViewById(R.id.webTitle)).getText().toString());
	}
}
