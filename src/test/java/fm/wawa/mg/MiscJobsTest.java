/*
 * Robolectric tests run against the content server on port 9090. They cover the three outcomes of
 * the version check, the WeChat login from the auth answer to the saved user, and some widgets and
 * dialogs. HTTP answers arrive on other threads and post to the main looper, which Robolectric
 * runs only when idled, so every wait goes through ServerRule.await. The login test counts login
 * events by registering itself on the default EventBus.
 */
package fm.wawa.mg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import fm.wawa.mg.activity.MainParentActivity;
import fm.wawa.mg.beam.UserInfo;
import fm.wawa.mg.dialog.SaveImageDialog;
import fm.wawa.mg.update.VersionManager;
import fm.wawa.mg.utils.HttpUtils;
import fm.wawa.mg.utils.ICallBack;
import fm.wawa.mg.utils.MessageNotify;
import fm.wawa.mg.utils.WxAccessTokenKeeper;
import fm.wawa.mg.widget.MyFrameLayout;
import fm.wawa.mg.widget.PullRefreshScrollerView;
import fm.wawa.mg.widget.Tips;
import fm.wawa.mg.wxapi.WXEntryActivity;

import java.lang.reflect.Field;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The version check, the WeChat login answer and library pieces. */
@RunWith(RobolectricTestRunner.class)
public class MiscJobsTest {

	/**
	 * The rule's before() makes sure the server is up ahead of each test.
	 */
	@Rule
	public ServerRule server = new ServerRule();

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Number of SHOUQUAN_LOGIN_SUCCESS events seen while registered; any other notification adds
	 * 0.
	 */
	private int mLogins;

	public void onEvent(MessageNotify notify) {
		mLogins += notify == MessageNotify.SHOUQUAN_LOGIN_SUCCESS ? 1 : 0;
	}

	@Test
	public void versionCheckOffersNewerAndIsSilentWhenSame() {
		Activity a = Robolectric.setupActivity(Activity.class);
		VersionManager.isShowResult = false; // as MainActivity starts it
		VersionManager.startService(a); // this app is 1.0, the server's 1.1
		// The check answers asynchronously, so this polls for up to 20 s until the update dialog
		// appears.
		assertTrue(ServerRule.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the work the click posted; after that, the started view intent carries the
		// download address.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://app.example:9090/download/mg.apk", shadowOf(a).getNextStartedActivity().getDataString());

		// Setting the installed version to 1.1 makes it equal to the server's, so with
		// isShowResult true the only result is the up-to-date toast.
		shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName()).versionName = "1.1";
		VersionManager.isShowResult = true;
		VersionManager.startService(a);
		assertTrue(ServerRule.await(() -> ShadowToast.shownToastCount() == 1));
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
		VersionManager.isShowResult = false;
		// The one-element array lets the anonymous class change the counter. A positive count
		// proves the answer arrived and was compared, so the unchanged toast count and the single
		// dialog show that the equal-version case stays silent when isShowResult is false.
		int[] asked = { 0 }; // the answer asks for this version
		VersionManager.startService(new ContextWrapper(a) {
			@Override
			public PackageManager getPackageManager() {
				asked[0]++;
				return super.getPackageManager();
			}
		});
		assertTrue(ServerRule.await(() -> asked[0] > 0));
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void wechatLoginSavesUserAndPostsEvent() throws Exception {
		// This EventBus call names the handler method and the event type, so onEvent receives
		// MessageNotify posts.
		EventBus.getDefault().register(this, "onEvent", MessageNotify.class);
		IWXAPI api = WXAPIFactory.createWXAPI(Robolectric.setupActivity(Activity.class), "app", true);
		api.registerApp("app");
		// a bad code: the server answers an errcode instead of a token, and the login stops there
		api.sendReq(new SendAuth.Req());
		// sendReq starts an intent on the application. Its single extra holds the SendAuth.Resp
		// that WXEntryActivity reads, and clearing its code produces the error answer.
		Intent bad = shadowOf(app).getNextStartedActivity();
		((SendAuth.Resp) bad.getSerializableExtra(bad.getExtras().keySet().iterator().next())).code = null;
		WXEntryActivity badEntry = Robolectric.buildActivity(WXEntryActivity.class, bad).setup().get();
		// Even the failed exchange writes a token, one without an openid.
		assertTrue(ServerRule.await(() -> WxAccessTokenKeeper.readAccessToken(app) != null));
		assertNull(WxAccessTokenKeeper.readAccessToken(app).getOpenid());
		assertTrue(ServerRule.await(badEntry::isFinishing)); // no profile for it: the screen closes

		api.sendReq(new SendAuth.Req());
		// This time the code is left as sent, so the full exchange runs through to the saved user.
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		assertTrue(ServerRule.await(entry::isFinishing));
		// Exactly 1 shows that the failed first attempt posted no login event.
		assertEquals(1, mLogins);
		assertEquals("o7Jx0aa01", WxAccessTokenKeeper.readAccessToken(app).getOpenid());
		// "mg" is SharePreferenceUtil's file and 0 is MODE_PRIVATE; the user JSON and the uid
		// written by saveOAuth must both be there.
		SharedPreferences saved = app.getSharedPreferences("mg", 0);
		assertTrue(saved.getString("userInfo", "").contains("听雨"));
		assertNotNull(saved.getString("oauthUid", null));

		// a registration the server refuses is said, and nobody is logged in
		Field callBack = WXEntryActivity.class.getDeclaredField("mCallBack");
		// The private callback of the first, finished entry is reused, so the server's refusal
		// goes through the same handler a real login uses, and its message appears as the toast.
		callBack.setAccessible(true);
		HttpUtils.regAndLogin("", "o1", "u1", "男", "c", "杭州", "i", "", (ICallBack<UserInfo>) callBack.get(badEntry));
		assertTrue(ServerRule.await(() -> "缺少用户信息".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(1, mLogins);
		// Unregistering stops this instance from receiving events from later tests.
		EventBus.getDefault().unregister(this);
	}

	@Test
	public void libraryPiecesWorkWhenUsed() {
		ActivityController<MainParentActivity> c = Robolectric.buildActivity(MainParentActivity.class).setup();
		MainParentActivity a = c.get();
		MyFrameLayout frame = new MyFrameLayout(a, null);
		PullRefreshScrollerView pull = new PullRefreshScrollerView(a);
		frame.addView(pull);
		a.setContentView(frame);
		pull.getRefreshableView().addView(new TextView(a));
		// Refreshing must not drop the child added to the refreshable view.
		pull.setRefreshing();
		assertTrue(pull.isRefreshing() && pull.getRefreshableView().getChildCount() == 1);
		pull.onRefreshComplete();
		assertFalse(pull.isRefreshing());

		SaveImageDialog dialog = SaveImageDialog.createDialog(a);
		dialog.setTitle("保存图片");
		assertEquals("保存图片", ((TextView) dialog.findViewById(R.id.saveImageTitle)).getText().toString());
		StringBuilder clicks = new StringBuilder();
		// The item set by setNavigaterButton is the saveImageContent view: clicking it runs the
		// handler but leaves the dialog open, and only the close view dismisses it.
		dialog.setNavigaterButton("保存到相册", view -> clicks.append("save"));
		dialog.findViewById(R.id.saveImageContent).performClick();
		assertTrue(dialog.isShowing() && clicks.toString().equals("save"));
		dialog.findViewById(R.id.saveImageClose).performClick();
		assertFalse(dialog.isShowing());

		// The popup's content is an ImageView that shows the drawable passed in.
		Tips tips = new Tips(a, R.drawable.ic_launcher);
		tips.showAsDropDown(frame);
		assertTrue(tips.isShowing() && ((ImageView) tips.getContentView()).getDrawable() != null);
		tips.dismiss();
		// Running the activity down through its lifecycle keeps it from outliving the test.
		c.pause().stop().destroy();
	}
}
